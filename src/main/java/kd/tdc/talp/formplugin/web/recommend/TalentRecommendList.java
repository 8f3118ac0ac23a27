/*
 * Routes the recommendation list's delete and submit operations through TalentRecommendService at
 * three points: validation before the operation runs, handling of data returned when a dialog
 * closes, and a refresh after submit. A Yes answer on a confirmation whose callback id is submit
 * re-invokes submit with the option isopcancel set to "0". Column setup hands the person number
 * column to FormBasicService.
 */
package kd.tdc.talp.formplugin.web.recommend;

import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.formplugin.formservice.TalentRecommendService;

public class TalentRecommendList extends HRDataBaseList {

  /**
   * 操作执行前
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    // A new service instance is made on each event, so no state is carried between calls here.
    TalentRecommendService recommendService = new TalentRecommendService();

    FormOperate operate = (FormOperate) args.getSource();
    String operateKey = operate.getOperateKey();

    /** 删除 */
    if (HRStringUtils.equals(operateKey, "delete")){
      // Delete and submit call the same validator, which receives the operation key and this
      // plugin so it can tell the two apart.
      recommendService.callValidatorBeforeDoOperation(args,operateKey,this);
    }

    /** 提交 */
    if (HRStringUtils.equals(operateKey, "submit")){
      recommendService.callValidatorBeforeDoOperation(args,operateKey,this);
    }
  }

  /**
   * 创建列表列之前 处理人员编号列
   */
  @Override
  public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    super.beforeCreateListColumns(args);
    FormBasicService formBasicService = new FormBasicService();
    // The field path person.number is passed to the service as the column to handle.
    formBasicService.beforeCreateListColumns(args,"person.number");
  }

  /**
   * 对话框关闭回调事件 处理删除、提交操作回传的数据
   */
  @Override
  public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    TalentRecommendService recommendService = new TalentRecommendService();

    String actionId = closedCallBackEvent.getActionId();
    Object returnData = closedCallBackEvent.getReturnData();

    // A dialog closed without return data is ignored, whatever its action id.
    if(Objects.isNull(returnData)){
      return;
    }

    /** 删除 */
    if (HRStringUtils.equals(actionId, "delete")){
      // The dialog's action id must equal the operation key for its result to reach the service.
      recommendService.doOperationClosedCallBack(returnData,actionId,this);
    }

    /** 提交 */
    if (HRStringUtils.equals(actionId, "submit")) {
      recommendService.doOperationClosedCallBack(returnData,actionId,this);
    }

  }

  /**
   * 执行操作后事件 提交后刷新
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    TalentRecommendService recommendService = new TalentRecommendService();
    String operateKey = args.getOperateKey();
    if("submit".equals(operateKey)){
      // Only submit triggers a refresh; delete does not.
      recommendService.refreshAfterDoOperation(args,this);
    }

  }

  /**
   * 当二次确认框回调时触发的事件
   */
  @Override
  public void confirmCallBack(MessageBoxClosedEvent event) {
    super.confirmCallBack(event);
    String callBackId = event.getCallBackId();
    MessageBoxResult result = event.getResult();

    // Both the callback id and a Yes result are required; any other answer leaves submit not run
    // again.
    if(HRStringUtils.equals(callBackId,"submit") && result.equals(MessageBoxResult.Yes)) {
      // 设置当次操作不是标识取消
      OperateOption option = OperateOption.create();
      // A fresh OperateOption carries only this variable into the re-invoked submit.
      option.setVariableValue("isopcancel","0");
      this.getView().invokeOperation("submit",option);
    }

  }
}
