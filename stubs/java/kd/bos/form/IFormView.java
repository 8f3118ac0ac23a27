/* Stand-in for the host platform (kd.bos): an open form as its plug-ins see it. Not the real platform. */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showOperationResult(OperationResult result, String title);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateView();

    void updateControlMetadata(String key, Map<String, Object> metadata);

    IFormView getParentView();

    void sendFormAction(IFormView view);

    void activate();

    String getPageId();

    void returnDataToParent(Object data);

    void close();

    <T> T getControl(String key);

    <T> T getService(Class<T> type);

    void setFormTitle(LocaleString title);
}
