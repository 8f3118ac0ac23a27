package kd.tdc.talp.formplugin.web.workbench;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 工作台卡片基类
 */
public abstract class CardCommonPlugin extends AbstractFormPlugin {

    protected abstract void initData();

    protected boolean hasViewCardPerm() {
        throw new UnsupportedOperationException("hasViewCardPerm");
    }
}
