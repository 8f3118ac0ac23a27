/*
 * Fills a dashboard card with summary figures about talent pools, reserve talents and persons. The
 * figures come from id lists that the parent view has serialized to Base64 in its page cache under
 * poolIds, reserveTalentIds and perIds. initData first checks card view permission and shows
 * either the data panel or the no-permission panel. It then computes a count and a total for each
 * non-empty id list and writes them to model fields. Two clickable link panels first ask the
 * parent view to run a refresh operation; only if that succeeds do they open the pool or
 * reserve-talent list in a new main tab, carrying the parent's current talentpool and org filters.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.common.util.CommonUtils;

/**
 * 人才池概况
 */
public class TalentPoolOverviewPlugin extends CardCommonPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both link containers must register this plugin as click listener, otherwise click()
        // never receives their events.
        Container talentPoolLink = this.getControl("talent_pool_link_flex");
        talentPoolLink.addClickListener(this);
        Container reserveTalentLink = this.getControl("reserve_talent_link_flex");
        reserveTalentLink.addClickListener(this);
    }


    @Override
    protected void initData() {
        HrpiService hrpiService = new HrpiService();

        // Without permission only the data panel is hidden and the method returns before reading
        // any cache entry, so no figure is computed; with permission the no-view panel is hidden
        // instead.
        boolean hasViewCardPerm = this.hasViewCardPerm();
        if (!hasViewCardPerm){
            this.getView().setVisible(Boolean.FALSE, "data_flex");
            return;
        }
        this.getView().setVisible(Boolean.FALSE, "no_view_flex");
        IFormView parentView = this.getView().getParentView();
        IDataModel model = this.getModel();
        IPageCache parentPageCache = parentView.getPageCache();
        String poolIdsStr = parentPageCache.get("poolIds");
        // A missing or empty cache entry becomes an empty list, so the block below is skipped and
        // the pool fields stay unset.
        List<Long> poolIds = HRStringUtils.isEmpty(poolIdsStr) ? Lists.newArrayList(): (List<Long>) SerializationUtils.deSerializeFromBase64(poolIdsStr);

        if (!CollectionUtils.isEmpty(poolIds)) {
            // 人才池数
            model.setValue("poolnum", String.valueOf(poolIds.size()));
            // 查询人才池建池日期
            DynamicObject[] dys = TalentPoolQueryHelper.queryTalentPoolInfoByIds("createtime", poolIds);
            // The current time is taken once so every pool's day difference is measured against
            // the same instant.
            Date currDate = new Date();
            // Sums CommonUtils.dayDiff between each pool's createtime and now; for example, pools
            // at 10 and 20 days give 30, which is passed with a count of 2 below.
            long createTime = Arrays.stream(dys).mapToLong(item -> CommonUtils.dayDiff(item.getDate("createtime"), currDate)).sum();
            // 平均建池天数
            String avgCreateTime = CommonUtils.substringInteger(createTime, poolIds.size());
            model.setValue("avgcreatetime",avgCreateTime);
        }



        String reserveTalentIdStr = parentPageCache.get("reserveTalentIds");
        List<Long> reserveTalentIds = HRStringUtils.isEmpty(reserveTalentIdStr) ? Lists.newArrayList() : (List<Long>) SerializationUtils.deSerializeFromBase64(reserveTalentIdStr);

        if (!CollectionUtils.isEmpty(reserveTalentIds)) {
            // 入池人员数
            model.setValue("talentnum", String.valueOf(reserveTalentIds.size()));

            // 平均入池天数
            // 查询入池人员的入池时间
            DynamicObject[] dys = TalentPoolQueryHelper.queryReserveTalentByIds("inpooltime", reserveTalentIds);
            // Unlike pool dates, inpooltime is read as an int from each record and summed
            // directly with no date arithmetic.
            long inPoolTime = Arrays.stream(dys).mapToLong(item -> item.getInt("inpooltime")).sum();

            String avgInPoolTime = CommonUtils.substringInteger(inPoolTime, reserveTalentIds.size());
            model.setValue("avginpooltime", avgInPoolTime);

        }



        String perIdStr = parentPageCache.get("perIds");
        List<Long> perIds = HRStringUtils.isEmpty(perIdStr) ? Lists.newArrayList() : (List<Long>) SerializationUtils.deSerializeFromBase64(perIdStr);
        // Age and service averages are computed only when the service returns at least one row.
        List<Map<String, Object>> personInfo = hrpiService.listPersonInfo(perIds);
        if (!CollectionUtils.isEmpty(personInfo)) {
            // Keys are parsed from person_id into Long so lookups by the Long perIds match; a
            // duplicate person_id keeps the first row through the merge function instead of making
            // toMap throw IllegalStateException.
            Map<Long, Map<String, Object>> perIdInfoMapping = personInfo.stream().collect(Collectors.toMap(
                    item -> Long.valueOf(item.get("person_id").toString()), item -> item, (v1, v2) -> v1));

                // Summed over perIds rather than over the returned rows, so the total lines up
                // with the perIds.size() divisor; a row without age counts as 0, so ages 30 and 40
                // give 70 over 2.
                int age = perIds.stream().mapToInt(perId -> (Integer) perIdInfoMapping.get(perId).getOrDefault("age", 0)).sum();

            // entservicelen is read as BigDecimal with zero as default and summed as a double.
            double entServiceLen = perIds.stream().mapToDouble(perId ->
                    ((BigDecimal) perIdInfoMapping.get(perId).getOrDefault("entservicelen", new BigDecimal("0"))).doubleValue()).sum();

            String avgAge = CommonUtils.substringInteger(age, perIds.size());
            String aveServingAge = CommonUtils.substringInteger(entServiceLen, perIds.size());

            model.setValue("avgage", avgAge);
            model.setValue("avgservingage", aveServingAge);
        }





    }



    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 先刷新父页面，校验数据权限是否变更
        IFormView parentView = this.getView().getParentView();
        // The refresh operation result decides whether navigation continues; sendFormAction pushes
        // the parent view's pending changes to the client.
        OperationResult operationResult = parentView.invokeOperation("refresh_grid_donothing");
        parentView.sendFormAction(parentView);
        // On failure a confirm with callback id refresh_grid is shown and no page opens; a key
        // matching neither link does nothing after the refresh.
        if (!operationResult.isSuccess()){
            this.getView().showConfirm(ResManager.loadKDString("您的数据权限已发生变更，无法继续操作。请重新打开页面。", "APPWorkBenchPlugin_0", "tdc-talp-formplugin"), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener("refresh_grid"));
            return;
        }
        if ("reserve_talent_link_flex".equals(key)) {
            hypLinkToPage("tdcs_reservetalent");
        } else if("talent_pool_link_flex".equals(key)){
            hypLinkToPage("tdcs_talentpool");
        }
    }

    private void hypLinkToPage(String formId) {
        // 携带筛选条件
        ListShowParameter lsp = new ListShowParameter();
        // Filters are taken from the parent's model, not this card; each row of the multi-basedata
        // talentpool field holds the referenced pool under fbasedataid.
        MulBasedataDynamicObjectCollection value = (MulBasedataDynamicObjectCollection) this.getView().getParentView().getModel().getValue("talentpool");
        List<Long> poolIds;
        if (!CollectionUtils.isEmpty(value)) {
            poolIds = value.stream()
                    .map(item -> item.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        }else {
            // An empty selection still serializes an empty list, so the target page always
            // receives a talentpool parameter.
            poolIds = Lists.newArrayList();
        }
        lsp.setCustomParam("talentpool", SerializationUtils.serializeToBase64(poolIds));

        DynamicObject org = (DynamicObject) this.getView().getParentView().getModel().getValue("org");
        if(!Objects.isNull(org)){
            // The org parameter is set only when the parent has an org selected, and is passed as
            // the id's string form.
            lsp.setCustomParam("org", String.valueOf(org.getLong("id")));
        }
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setBillFormId(formId);
        this.getView().showForm(lsp);
    }


}
