/*
 * Drives the talent-pool workbench. Whenever data is bound or the org or talent-pool filter
 * changes, cacheIds recomputes three id lists: the visible pools, the in-pool reserve talents and
 * their people. It stores each list in the page cache as a Base64-serialised list, and showCards
 * then opens every card form inside its container. showCards calls cacheIds first, so the cache
 * already holds the new ids when the cards load. The "refresh_grid_donothing" operation re-checks
 * that each selected pool's creating org is still permitted. It rebuilds the cache only when the
 * check passes and otherwise cancels with a message.
 */
package kd.tdc.talp.formplugin.web.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库工作台: 按组织、人才库筛选, 缓存人才池、储备人才和人员id供卡片读取, 并在容器中显示卡片
 */
public class APPWorkBenchPlugin extends AbstractFormPlugin {

    /** 卡片表单, 显示在"<卡片名>flex"容器中 */
    private static final String[] CARDS = {"talp_overviewcard", "talp_agecard", "talp_sexcard", "talp_educard",
            "talp_servingagecard"};

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Cards open after binding, so the org and talent-pool fields already hold their values
        // when cacheIds reads them.
        showCards();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the two filter fields trigger a reload; a change to any other field leaves the
        // cache and the cards as they are.
        if ("org".equals(key) || "talentpool".equals(key)) {
            showCards();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every other operation passes through untouched; only this one re-checks permissions and
        // rebuilds the cache.
        if (!"refresh_grid_donothing".equals(((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        // 所选人才库的创建组织须仍在用户的组织权限内
        Set<Long> orgIds = allowedOrgIds();
        // allMatch on an empty selection is true, so with no pool picked the check passes and the
        // cache is rebuilt.
        if (!selectedPools().stream().allMatch(pool -> orgIds.contains(pool.getLong("createorg_id")))) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("您的数据权限已发生变更，无法继续操作。请重新打开页面。",
                    "APPWorkBenchPlugin_1", "tdc-talp-formplugin"));
            return;
        }
        // Unlike showCards, this rebuilds only the cached ids and reopens no card form.
        cacheIds();
    }

    private void showCards() {
        cacheIds();
        for (String card : CARDS) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(card);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The container key is the card id without its "talp_" prefix plus "flex"; for
            // example, "talp_agecard" gives "agecardflex".
            parameter.getOpenStyle().setTargetKey(card.substring("talp_".length()) + "flex");
            getView().showForm(parameter);
        }
    }

    /**
     * 可见的人才池(创建组织在权限内, 再按所选组织、人才库过滤)、其中在池的储备人才及其人员
     */
    private void cacheIds() {
        // Starts from the user's permitted orgs. A chosen org narrows the set to that one id, or
        // empties it when that org is not permitted.
        Set<Long> orgIds = allowedOrgIds();
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (org != null) {
            orgIds.retainAll(Collections.singleton(org.getLong("id")));
        }
        QFilter poolFilter = new QFilter("createorg", "in", orgIds);
        List<Long> selected = selectedPools().stream().map(pool -> pool.getLong("id")).collect(Collectors.toList());
        // With no pool picked, every pool created by the remaining orgs counts; otherwise only the
        // picked pools among them count.
        if (!selected.isEmpty()) {
            poolFilter.and(new QFilter("id", "in", selected));
        }
        ArrayList<Long> poolIds = Arrays.stream(new HRBaseServiceHelper("tdcs_talentpool").query("id", poolFilter.toArray()))
                .map(pool -> pool.getLong("id")).collect(Collectors.toCollection(ArrayList::new));
        // 在池(status 1)的储备人才
        DynamicObject[] talents = new HRBaseServiceHelper("tdcs_reservetalent").query("id,person",
                new QFilter("talentpool", "in", poolIds).and(new QFilter("status", "=", "1")).toArray());
        // Holds one id per reserve-talent row, so a person in two pools appears twice here but
        // once in perIds, which is deduplicated.
        ArrayList<Long> reserveTalentIds = Arrays.stream(talents).map(talent -> talent.getLong("id"))
                .collect(Collectors.toCollection(ArrayList::new));
        ArrayList<Long> perIds = Arrays.stream(talents).map(talent -> talent.getLong("person_id")).distinct()
                .collect(Collectors.toCollection(ArrayList::new));
        // All three lists are rewritten on each call, so an empty result replaces the earlier ids
        // instead of leaving them cached.
        getPageCache().put("poolIds", SerializationUtils.serializeToBase64(poolIds));
        getPageCache().put("reserveTalentIds", SerializationUtils.serializeToBase64(reserveTalentIds));
        getPageCache().put("perIds", SerializationUtils.serializeToBase64(perIds));
    }

    /**
     * Asked afresh on each call, so a permission change made after the page opened is seen by the
     * next check.
     */
    private Set<Long> allowedOrgIds() {
        return PermissionServiceHelper.getAllowedOrgIds(RequestContext.get().getCurrUserId());
    }

    /**
     * Each row of the multi-select field holds its chosen pool under "fbasedataid"; the list is
     * empty when nothing is selected.
     */
    private List<DynamicObject> selectedPools() {
        DynamicObjectCollection rows = (DynamicObjectCollection) getModel().getValue("talentpool");
        return rows.stream().map(row -> row.getDynamicObject("fbasedataid")).collect(Collectors.toList());
    }
}
