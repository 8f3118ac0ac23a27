/*
 * Base for the workbench card forms: after data binding it calls the subclass's initData, and
 * hasViewCardPerm checks the current user's view permission for the card.
 */
package kd.tdc.talp.formplugin.web.workbench;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 工作台卡片基类
 */
public abstract class CardCommonPlugin extends AbstractFormPlugin {

    /** 人才库应用 */
    private static final String APP_ID = "3=0WAUGB+EOW";
    /** 查看权限项 */
    public static final String VIEW_PERM_ITEM = "47150e89000000ac";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initData();
    }

    protected abstract void initData();

    /**
     * 当前用户是否有本卡片的查看权限
     */
    protected boolean hasViewCardPerm() {
        // The form id comes from the card's own show parameter, so each card is checked against
        // its own permission entry under the same app and item.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_ID,
                getView().getFormShowParameter().getFormId(), VIEW_PERM_ITEM);
    }
}
