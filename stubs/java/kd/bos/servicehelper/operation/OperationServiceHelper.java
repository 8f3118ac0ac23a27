/*
 * Stand-in for the host platform (kd.bos): runs a server-side operation as the form's metadata
 * defines it on records or primary keys. Validators run first (must-fill fields, per entry row
 * with the row's seq; the status values the operation requires); an option whose isopcancel is
 * "1" only validates. Then the passing records are changed (the values the operation sets;
 * "@now", "@user" and "@option:<name>" are filled in) and saved, or deleted. Not the real
 * platform.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Meta;
import kd.bos.host.Store;

/**
 * Each record is checked on its own: one with any error is left unchanged and unlisted in the
 * success ids, while the others still go ahead. The primary-key overload loads the records first,
 * appends missing keys as errors after the others and passes a DynamicObject array straight
 * through. Zero-valued non-Double numbers and empty entries count as unfilled. When the entity has
 * a billno field, a blank billno becomes the upper-cased entity name, a dash and the id, with a
 * new id given first when it is 0; "donothing" operations only validate.
 */
public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        Meta meta = Meta.get(entityNumber);
        Meta.Op op = meta.op(operateKey);
        if (op == null) {
            throw new IllegalArgumentException("operation " + operateKey + " is not defined on " + entityNumber);
        }
        boolean validateOnly = option != null && "1".equals(option.getVariableValue("isopcancel", null));
        OperationResult result = new OperationResult();
        for (DynamicObject bill : dataEntities) {
            List<OperateErrorInfo> errors = validate(meta, op, bill);
            errors.forEach(result::addErrorInfo);
            if (!errors.isEmpty()) {
                continue;
            }
            if (!validateOnly && !"donothing".equals(op.type)) {
                apply(meta, op, bill, option);
            }
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, Object[] pkIds,
                                                 OperateOption option) {
        if (pkIds instanceof DynamicObject[]) {
            return executeOperate(operateKey, entityNumber, (DynamicObject[]) pkIds, option);
        }
        String table = Meta.get(entityNumber).entity;
        List<DynamicObject> bills = new ArrayList<>();
        OperationResult missing = new OperationResult();
        for (Object pk : pkIds) {
            DynamicObject bill = Store.load(table, DynamicObject.toLong(pk));
            if (bill == null) {
                missing.addErrorInfo(new OperateErrorInfo(pk, "The record " + pk + " does not exist.", null));
            } else {
                bills.add(bill);
            }
        }
        OperationResult result = executeOperate(operateKey, entityNumber, bills.toArray(new DynamicObject[0]), option);
        missing.getAllErrorOrValidateInfo().forEach(result::addErrorInfo);
        return result;
    }

    private static List<OperateErrorInfo> validate(Meta meta, Meta.Op op, DynamicObject bill) {
        List<OperateErrorInfo> errors = new ArrayList<>();
        Object pk = bill.getPkValue();
        if (op.validate) {
            for (String key : meta.mustInputOf()) {
                int dot = key.indexOf('.');
                Meta.Field entryField = dot > 0 ? meta.field(key.substring(0, dot)) : null;
                if (entryField != null && entryField.isEntry()) {
                    DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryField.key);
                    String rowKey = key.substring(dot + 1);
                    for (int i = 0; i < rows.size(); i++) {
                        if (isEmpty(rows.get(i).get(rowKey))) {
                            errors.add(new OperateErrorInfo(pk, "Row " + (i + 1) + ": please fill in \"" + rowKey + "\".", i));
                        }
                    }
                } else if (isEmpty(bill.get(key))) {
                    errors.add(new OperateErrorInfo(pk, "Please fill in \"" + key + "\".", null));
                }
            }
        }
        for (Map.Entry<String, List<String>> required : op.requires.entrySet()) {
            String actual = bill.getString(required.getKey());
            if (!required.getValue().contains(actual)) {
                errors.add(new OperateErrorInfo(pk, "\"" + op.name + "\" is not allowed when " + required.getKey()
                        + " is \"" + actual + "\".", null));
            }
        }
        return errors;
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0
                && !(value instanceof Double)) || (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty());
    }

    private static void apply(Meta meta, Meta.Op op, DynamicObject bill, OperateOption option) {
        if ("delete".equals(op.type)) {
            Store.delete(meta.entity, bill.getLong("id"));
            return;
        }
        op.sets.forEach((key, value) -> bill.set(key, fill(value, option)));
        if (meta.field("billno") != null && bill.getString("billno").isEmpty()) {
            if (bill.getLong("id") == 0) {
                bill.set("id", Store.newId());
            }
            bill.set("billno", meta.entity.toUpperCase() + "-" + bill.getLong("id"));
        }
        Store.save(bill);
    }

    private static Object fill(Object value, OperateOption option) {
        String text = String.valueOf(value);
        if ("@now".equals(text)) {
            return new Date();
        }
        if ("@user".equals(text)) {
            return RequestContext.get().getCurrUserId();
        }
        if (text.startsWith("@option:")) {
            return option == null ? null : option.getVariableValue(text.substring(8), null);
        }
        return value;
    }
}
