/*
 * Stand-in for the host platform (kd.bos): an open list of a bill form's records. Where a bill
 * loads its record, it fires filterContainerInit and beforeCreateListColumns; each load of rows
 * fires setFilter, applies the filter columns' defaults and packages every row and column
 * (packageData, the operation column with its row buttons). Operations run on the selected rows; a link click fires
 * billListHyperLinkClick and, unless cancelled, opens the bill. Not the real platform.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {

    private final String billFormId;
    private final List<ListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final ListOperationColumnDesc operationColumn;
    private final Map<Long, List<OperationColItem>> rowButtons = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> cells = new LinkedHashMap<>();
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object focusPk;

    public ListView(Meta meta, FormShowParameter parameter, FormView parent) {
        super(meta, parameter, parent);
        String bill = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        this.billFormId = bill != null && "bos_list".equals(meta.id) ? bill : meta.billFormId;
        List<String> opKeys = meta.raw.getJSONArray("operationColumn") == null ? List.of()
                : meta.raw.getJSONArray("operationColumn").toList(String.class);
        this.operationColumn = new ListOperationColumnDesc(opKeys);
        if (meta.raw.getJSONArray("columns") != null) {
            meta.raw.getJSONArray("columns").toList(String.class).forEach(c -> columns.add(new ListColumn(c)));
        }
        if (meta.raw.getJSONArray("filterColumns") != null) {
            meta.raw.getJSONArray("filterColumns").toList(String.class).forEach(c -> filterColumns.add(new FilterColumn(c)));
        }
    }

    private String table() {
        Meta bill = Meta.find(billFormId);
        return bill == null ? billFormId : bill.entity;
    }

    private List<AbstractListPlugin> listPlugins() {
        return plugins.stream().filter(p -> p instanceof AbstractListPlugin).map(p -> (AbstractListPlugin) p)
                .collect(Collectors.toList());
    }

    /** A list loads no record: it sets up its filter columns and columns, then loads its rows. */
    @Override
    protected void loadData() {
        model.createNewData();
        FilterContainerInitArgs init = new FilterContainerInitArgs(filterColumns);
        listPlugins().forEach(p -> p.filterContainerInit(init));
        BeforeCreateListColumnsArgs createColumns = new BeforeCreateListColumnsArgs(this, columns);
        listPlugins().forEach(p -> p.beforeCreateListColumns(createColumns));
        load();
    }

    /** Queries the rows with the plug-ins' filters and the filter columns' values, then packages them. */
    private void load() {
        List<QFilter> filters = new ArrayList<>();
        SetFilterEvent setFilter = new SetFilterEvent(filters);
        listPlugins().forEach(p -> p.setFilter(setFilter));
        for (FilterColumn column : filterColumns) {
            if (!column.getDefaultValues().isEmpty()) {
                String field = column.getFieldName().endsWith(".name")
                        ? column.getFieldName().substring(0, column.getFieldName().length() - 5) : column.getFieldName();
                filters.add(new QFilter(field, "in", column.getDefaultValues()));
            }
        }
        rows = new ArrayList<>(List.of(Store.query(table(), filters.toArray(new QFilter[0]))));
        rowButtons.clear();
        cells.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (ListColumn column : columns) {
                PackageDataEvent cell = new PackageDataEvent(column, row, row.get(column.getListFieldKey()));
                listPlugins().forEach(p -> p.packageData(cell));
                rowCells.put(column.getListFieldKey(), cell.getFormatValue());
            }
            cells.put(row.getLong("id"), rowCells);
            if (!operationColumn.getOperationKeys().isEmpty()) {
                List<OperationColItem> buttons = operationColumn.getOperationKeys().stream().map(OperationColItem::new)
                        .collect(Collectors.toList());
                PackageDataEvent cell = new PackageDataEvent(operationColumn, row, buttons);
                listPlugins().forEach(p -> p.packageData(cell));
                rowButtons.put(row.getLong("id"), buttons);
            }
        }
    }

    @Override
    protected ListSelectedRow focusRow() {
        return focusPk == null ? null : rowOf(focusPk);
    }

    @Override
    protected ListSelectedRowCollection selection() {
        return selected;
    }

    private ListSelectedRow rowOf(Object pk) {
        DynamicObject row = rows.stream().filter(r -> r.getLong("id") == DynamicObject.toLong(pk)).findFirst().orElse(null);
        Long org = row == null ? null : row.getLong("org_id");
        return new ListSelectedRow(DynamicObject.toLong(pk), org);
    }

    /** Runs an operation on the selected rows. */
    @Override
    protected OperationResult runOperation(Meta.Op op, OperateOption option) {
        if ("refresh".equals(op.type)) {
            refresh();
            return new OperationResult();
        }
        Object[] pks = selected.getPrimaryKeyValues();
        if (pks.length == 0) {
            OperationResult none = new OperationResult();
            none.setSuccess(false);
            showTipNotification("Please select the rows first.");
            return none;
        }
        OperationResult result = OperationServiceHelper.executeOperate(op.key, meta.op(op.key) == meta.operations.get(op.key)
                ? meta.id : billFormId, pks, option);
        if (!"donothing".equals(op.type) && !"1".equals(option.getVariableValue("isopcancel", null))) {
            load();
        }
        return result;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    /** Loads the rows again; rows no longer listed leave the selection. */
    @Override
    public void refresh() {
        load();
        selected.removeIf(row -> !rowIds().contains(DynamicObject.toLong(row.getPrimaryKeyValue())));
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusPk;
    }

    // ---- what a user sees ----

    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<Long> rowIds() {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    public List<ListColumn> getColumns() {
        return columns;
    }

    /** The row buttons of the operation column that a row shows. */
    public List<String> visibleButtons(Object pk) {
        return rowButtons.getOrDefault(DynamicObject.toLong(pk), List.of()).stream().filter(OperationColItem::isVisible)
                .map(OperationColItem::getOperationKey).collect(Collectors.toList());
    }

    public Object cell(Object pk, String column) {
        return cells.getOrDefault(DynamicObject.toLong(pk), Map.of()).get(column);
    }

    // ---- what a user does ----

    /** Ticks rows (replacing the selection). */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(rowOf(pk));
        }
    }

    /** Puts the focus on a row, as a click in it does. */
    public void focus(Object pk) {
        focusPk = DynamicObject.toLong(pk);
    }

    /** A click on a row's button in the operation column. */
    public OperationResult clickRowButton(Object pk, String operateKey) {
        focus(pk);
        return invokeOperation(operateKey);
    }

    /** A click on a link in a row; unless a plug-in cancels, the host opens the bill. */
    public void clickLink(String fieldName, Object pk) {
        focus(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, fieldName, rowIds().indexOf(DynamicObject.toLong(pk)));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(billFormId);
            bill.setPkId(DynamicObject.toLong(pk));
            bill.setStatus(OperationStatus.VIEW);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bill);
        }
    }
}
