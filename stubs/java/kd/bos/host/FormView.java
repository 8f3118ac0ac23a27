/*
 * Stand-in for the host platform (kd.bos): an open form. It creates the form's plug-ins and fires
 * the platform's events in order (registerListener, preOpenForm, afterCreateNewData or the load
 * of pkId, beforeBindData, afterBindData), runs operations (beforeDoOperation, the operation from
 * metadata, afterDoOperation) and keeps what a person would see: visibility, enabling,
 * notifications, confirms, forms shown, title, labels, control metadata and client actions. The
 * public "user" methods (click, openF7, typeInto, answerConfirm, close, ...) are how the example and the
 * tests act as a user. Not the real platform.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.chart.PieChart;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {

    /** A confirm waiting for the user's answer. */
    public static class Confirm {
        public final String message;
        public final String callBackId;

        Confirm(String message, String callBackId) {
            this.message = message;
            this.callBackId = callBackId;
        }

        @Override
        public String toString() {
            return callBackId + ": " + message;
        }
    }

    protected final Meta meta;
    protected final FormShowParameter parameter;
    protected final FormView parent;
    protected final DataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final List<Map<String, Object>> clientActions = new ArrayList<>();
    private String title;
    private Object returnData;
    private boolean closed;
    private List<String> closePrompt = new ArrayList<>();
    private F7List lastF7;

    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    public FormView(Meta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new DataModel(this, meta);
        for (String className : meta.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
    }

    /** Fires the events of opening, in the platform's order. */
    public void open() {
        SessionManager.getCurrent().register(this);
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.registerListener(event));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
        plugins.forEach(p -> p.preOpenForm(pre));
        title = parameter.getCaption();
        loadData();
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
    }

    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Store.load(meta.entity, DynamicObject.toLong(pk));
        if (stored != null) {
            model.setData(stored);
            plugins.forEach(p -> p.afterLoadData(new EventObject(this)));
        } else {
            model.createNewData();
            model.setInitializing(true);
            try {
                plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
            } finally {
                model.setInitializing(false);
            }
        }
    }

    void firePropertyChanged(String key, int row, DynamicObject target, Object old, Object now) {
        PropertyChangedArgs args = new PropertyChangedArgs(new DataEntityProperty(key),
                new ChangeData[]{new ChangeData(row, target, old, now)});
        new ArrayList<>(plugins).forEach(p -> p.propertyChanged(args));
    }

    public Meta getMeta() {
        return meta;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        Meta.Op op = meta.op(operateKey);
        if (op == null) {
            throw new IllegalArgumentException("operation " + operateKey + " is not defined on " + meta.id);
        }
        OperateOption opOption = option == null ? OperateOption.create() : option;
        FormOperate operate = new FormOperate(operateKey, op.name, opOption, focusRow());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selection());
        new ArrayList<>(plugins).forEach(p -> p.beforeDoOperation(before));
        OperationResult result;
        if (before.isCancel()) {
            result = new OperationResult();
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        result = runOperation(op, opOption);
        if (!result.isSuccess() && !result.getAllErrorOrValidateInfo().isEmpty()) {
            showErrorNotification(result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                    .collect(Collectors.joining("\n")));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        new ArrayList<>(plugins).forEach(p -> p.afterDoOperation(after));
        return result;
    }

    protected ListSelectedRow focusRow() {
        return null;
    }

    protected ListSelectedRowCollection selection() {
        return null;
    }

    /** Runs an operation on the form's record as the metadata defines it. */
    protected OperationResult runOperation(Meta.Op op, OperateOption option) {
        DynamicObject bill = model.getDataEntity();
        OperationResult result = new OperationResult();
        switch (op.type) {
            case "refresh":
                if (bill.getLong("id") != 0 && Store.load(meta.entity, bill.getLong("id")) != null) {
                    model.setData(Store.load(meta.entity, bill.getLong("id")));
                    EventObject event = new EventObject(this);
                    plugins.forEach(p -> p.afterLoadData(event));
                    plugins.forEach(p -> p.beforeBindData(event));
                    plugins.forEach(p -> p.afterBindData(event));
                }
                break;
            case "newentry":
                model.batchCreateNewEntryRow(entryKey(op), 1);
                break;
            case "deleteentry":
                model.deleteEntryRows(entryKey(op), ((EntryGrid) getControl(entryKey(op))).getSelectRows());
                break;
            default:
                result = OperationServiceHelper.executeOperate(op.key, meta.id, new DynamicObject[]{bill}, option);
                if (result.isSuccess() && !"donothing".equals(op.type)) {
                    bill.getDataEntityState().getChangedProperties().clear();
                }
                return result;
        }
        result.getSuccessPkIds().add(bill.getPkValue());
        return result;
    }

    private String entryKey(Meta.Op op) {
        Object entry = meta.raw.getJSONObject("operations").getJSONObject(op.key) == null ? null
                : meta.raw.getJSONObject("operations").getJSONObject(op.key).getString("entry");
        return entry == null ? "entryentity" : String.valueOf(entry);
    }

    @Override
    public void showForm(FormShowParameter child) {
        shownForms.add(Host.open(child, this));
    }

    @Override
    public void showErrorNotification(String message) {
        // The platform shows this message on the client. The stub only appends it, prefixed
        // "error: ", to a list that getNotifications returns. The tip and success variants below
        // work the same way.
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result, String resultTitle) {
        notifications.add("result: " + resultTitle + ": " + result.getAllErrorOrValidateInfo().stream()
                .map(IOperateInfo::getMessage).collect(Collectors.joining("; ")));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        // Unlike the platform, no message box is shown. The stub only queues the message and the
        // listener's callback id, and it ignores the options and confirm types. The answer comes
        // later from answerConfirm, which takes the newest entry.
        confirms.add(new Confirm(message, listener == null ? null : listener.getCallBackId()));
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            // Nothing is hidden here. The flag is only stored per key, and isVisible reports true
            // for any key that was never set. setEnable below does the same for enabling.
            visible.put(key, show);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        // the stand-in shows the model as it is
    }

    @Override
    public void updateView() {
        // the stand-in shows the model as it is
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void sendFormAction(IFormView view) {
        // nothing is pending between the stand-in and a client
    }

    @Override
    public void activate() {
        SessionManager.getCurrent().setActive(this);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closing: beforeClosed on the plug-ins, then the close callback on the parent's plug-in. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(event));
        closePrompt = new ArrayList<>(model.getDataEntity() == null ? List.of()
                : model.getDataEntity().getDataEntityState().getChangedProperties());
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        String type = meta.controls.get(key);
        Meta.Field field = meta.field(key);
        if (type == null && field == null) {
            String entry = model.entryOf(key);
            field = entry == null ? null : meta.field(entry).fields.get(key);
        }
        if (type == null && field != null) {
            type = field.isRef() || field.isMulti() ? "basedata" : field.isEntry() ? "entrygrid" : field.type;
        }
        switch (type == null ? "" : type) {
            case "label":
                return new Label(key, this);
            case "basedata":
                return new BasedataEdit(key, this);
            case "date":
                return new DateEdit(key, this);
            case "entrygrid":
                return new EntryGrid(key, this);
            case "attachment":
                return new AttachmentPanel(key, this);
            case "piechart":
                return new PieChart(key, this);
            case "button":
                return new Control(key, this);
            default:
                return new Container(key, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            // The only service the stub provides is the client proxy, and any other type throws.
            // Calls on the proxy are not sent to a client. Each one is kept as a one-entry map in
            // clientActions, in call order.
            return (T) (IClientViewProxy) (name, param) -> {
                Map<String, Object> action = new LinkedHashMap<>();
                action.put(name, param);
                clientActions.add(action);
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    @Override
    public void setFormTitle(LocaleString formTitle) {
        // Only the value from getLocaleValue is kept, so the stored title holds a single text and
        // not all the locales of the LocaleString.
        this.title = formTitle.getLocaleValue();
    }

    // ---- what a user sees ----

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    /** The last form this view showed, if it has the given form id (else null). */
    public FormView lastShown(String formId) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            FormView view = shownForms.get(i);
            if (formId.equals(view.getFormShowParameter().getFormId())
                    || (view.getFormShowParameter() instanceof ListShowParameter
                    && formId.equals(((ListShowParameter) view.getFormShowParameter()).getBillFormId()))) {
                return view;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.getOrDefault(key, Map.of());
    }

    public List<Map<String, Object>> getClientActions() {
        return clientActions;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The changed fields the close prompt would name. */
    public List<String> getClosePrompt() {
        return closePrompt;
    }

    // ---- what a user does ----

    /** A click on a button or panel. */
    public void click(String key) {
        ((Control) getControl(key)).fireClick();
    }

    /** Answers the last confirm waiting; its plug-ins get confirmCallBack. */
    public void answerConfirm(MessageBoxResult answer) {
        Confirm confirm = confirms.remove(confirms.size() - 1);
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, confirm.callBackId, answer);
        new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(event));
    }

    /** The F7 button of a basedata field (on the entry's current row for an entry field). */
    public F7List openF7(String key) {
        String entry = model.entryOf(key);
        lastF7 = f7(key, entry == null ? -1 : model.getEntryCurrentRowIndex(entry));
        return lastF7;
    }

    /**
     * Text typed into a basedata field (row -1 for a header field): looked up through the field's
     * F7 filter (beforeF7Select fires for the field and row), then set as the user's change, or,
     * when the filtered lookup does not list it, a tip and nothing set.
     */
    public void typeInto(String key, int row, Object pkValue) {
        F7List list = f7(key, row);
        if (list == null || !list.ids().contains(DynamicObject.toLong(pkValue))) {
            showTipNotification("“" + pkValue + "” is not in the list of " + key + ".");
        } else {
            model.setValue(key, pkValue, row);
        }
    }

    /** A field's F7 list on a row, as beforeF7Select filters it (null when a listener cancels). */
    private F7List f7(String key, int row) {
        String entry = model.entryOf(key);
        Meta.Field field = entry == null ? meta.field(key) : meta.field(entry).fields.get(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(field.ref);
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new DataEntityProperty(key), row, list);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        return new F7List(this, key, row, list, Store.query(Meta.find(field.ref) == null ? field.ref
                : Meta.get(field.ref).entity, event.getCustomQFilters().toArray(new QFilter[0])));
    }

    /** The F7 list opened last, also when a plug-in opened it (BasedataEdit.click). */
    public F7List getLastF7() {
        return lastF7;
    }

    /** An entry grid's link in a row. */
    public void clickEntryLink(String entryKey, String fieldName, int row) {
        ((EntryGrid) getControl(entryKey)).clickLink(fieldName, row);
    }

    /** Selects entry grid rows (0-based). */
    public void selectEntryRows(String entryKey, int... rows) {
        ((EntryGrid) getControl(entryKey)).selectRows(rows);
    }

    @Override
    public String toString() {
        return meta.id + "(" + getPageId() + ")";
    }
}
