/*
 * Shared fixtures for the quote tests. loginSupplierUser must run first in each test: it empties
 * MemoryDb, sets the request user and stores the partner link and the suppliers. obj, ref and row
 * build data objects and entry rows from alternating name and value pairs. save, ids and days wrap
 * the store, the query helper and the clock.
 */
package kd.scm.quo.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryDb;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data: user 100 is a supplier user of partner 10, which holds supplier 1 (enabled, org 7)
 * and supplier 2 (disabled); supplier 3 belongs to another partner.
 */
final class TestData {
    /**
     * The id that the request context reports and that the bos_bizpartneruser record links to
     * partner 10.
     */
    static final long USER = 100L;

    static void loginSupplierUser() {
        // Emptying the store first means nothing saved by an earlier test survives.
        MemoryDb.clear();
        RequestContext.get().setUserId(USER);
        // Includes 3, which RequestContext's comment names as the supplier user type.
        RequestContext.get().setUserType("1,3");
        // Partner links are given both as references and as bare ids; QFilter compares a reference
        // by its id, so both forms match.
        save(obj("bos_bizpartneruser", "id", 1L, "user", USER, "bizpartner", 10L),
            obj("bd_supplier", "id", 1L, "bizpartner", ref("bd_bizpartner", 10L), "enable", "1", "createorg", 7L),
            obj("bd_supplier", "id", 2L, "bizpartner", 10L, "enable", "0", "createorg", 8L),
            obj("bd_supplier", "id", 3L, "bizpartner", 11L, "enable", "1", "createorg", 7L));
    }

    static DynamicObject obj(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs are read two at a time: an odd count throws ArrayIndexOutOfBoundsException, and a
        // name that is not a String throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    static DynamicObject ref(String entity, long id) {
        return obj(entity, "id", id);
    }

    static DynamicObject row(DynamicObject bill, String entry, Object... keyValues) {
        // The stub creates the entry collection on the bill the first time it is asked for.
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            collection.add(row);
        }
        return collection;
    }

    static void save(DynamicObject... objects) {
        SaveServiceHelper.save(objects);
    }

    static Date days(int days) {
        // days(1) is 86,400,000 ms after now and days(-1) the same before; the long constant keeps
        // the product from overflowing int.
        return new Date(System.currentTimeMillis() + days * 86_400_000L);
    }

    static List<Long> ids(String entity, QFilter filter) {
        List<Long> ids = new ArrayList<>();
        QueryServiceHelper.query(entity, "id", new QFilter[] {filter}, "id", 0).forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }
}
