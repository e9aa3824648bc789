package crmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import crmserver.CrmServer.Req;

import static crmserver.BaseApi.notice;
import static crmserver.BaseApi.sorted;
import static crmserver.BaseApi.tidOnly;
import static crmserver.BaseApi.userName;
import static crmserver.BaseApi.with;
import static crmserver.CrmServer.map;
import static crmserver.Store.lng;

/**
 * Products (store product_info; the app sends the editor as userId, read back as lastModifyPerson) and tasks: what a user sent (task_send_info, userId = sender,
 * its photos uploaded under that classType) and one todo per receiver (todo_info, userId = receiver,
 * initiatorId = sender, taskSendId). status 0 open, 1 done; receiveFlag 1 once the receiver opened it.
 */
public class ProductTodoApi {
    private final CrmServer s;
    private final Store products, tasks, todos;

    ProductTodoApi(CrmServer s) {
        this.s = s;
        products = s.store("product_info");
        tasks = s.store("task_send_info");
        todos = s.store("todo_info");

        s.on("/product/add-product", r -> tidOnly(products.add(product(r))));
        s.on("/product/update-product", r -> tidOnly(products.update(r.lng("tid"), product(r))));
        s.on("/product/delete-product", r -> tidOnly(products.delete(r.lng("tid"))));
        s.on("/product/get-product-detail-by-id", r -> productOut(products.need(r.lng("tid"))));
        s.on("/product/get-product-list-by-companyid", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : Store.page(products.where("companyId", r.lng("companyId")), r.lng("start"), r.lng("length"))) l.add(productOut(p));
            return map("productList", l);
        });

        s.on("/taskinfo/todoinfo/add-taskInfo", this::addTask);
        s.on("/taskinfo/todoinfo/get-todoinfo-list-by-userid", r -> map("todoInfoList", todosOut(todos.where("userId", r.lng("userId"), "status", 0))));
        s.on("/taskinfo/todoinfo/get-todoinfo-his-list-by-userid", r -> map("todoInfoList", todosOut(history(todos.where("userId", r.lng("userId"), "status", 1), r))));
        s.on("/taskinfo/todoinfo/get-todoinfo-detail-by-id", r -> todoOut(todos.need(r.lng("tid"))));
        s.on("/taskinfo/todoinfo/update-todoinfo-receive-flag", r -> tidOnly(todos.update(r.lng("tid"), map("receiveFlag", 1))));
        s.on("/taskinfo/todoinfo/update-todoinfo-statust", this::finishTodo);
        s.on("/taskinfo/todoinfo/get-tasksendinfo-list-by-userid", r -> map("taskSendInfoList",
                tasksOut(Store.page(tasks.where("userId", r.lng("userId"), "status", 0), r.lng("start"), r.lng("length")))));
        s.on("/taskinfo/todoinfo/get-tasksend-his-by-userid", r -> map("taskSendInfoList", tasksOut(history(tasks.where("userId", r.lng("userId"), "status", 1), r))));
        s.on("/taskinfo/todoinfo/get-tasksendinfo-detail-by-id", r -> {
            Map<String, Object> t = tasks.need(r.lng("tid"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> todo : sorted(todos.where("taskSendId", t.get("tid")), "tid", "asc")) {
                l.add(with(todo, "userName", userName(s, todo.get("userId")), "imageUrl", StatisticApi.photo(s, todo.get("userId")), "initiatorId", null));
            }
            return with(taskOut(t), "todoInfoList", l);
        });
        s.on("/taskinfo/todoinfo/update-tasksendinfo-statust", r -> tidOnly(tasks.update(r.lng("tid"), map("status", 1, "finishTime", Store.now()))));
    }

    // ---- products ---------------------------------------------------------------------------

    private static Map<String, Object> product(Req r) {
        return with(r.fields("tid", "userId"), "lastModifyPerson", r.lng("userId"), "lastModifyTime", Store.now());
    }

    private Map<String, Object> productOut(Map<String, Object> p) {
        return with(p, "lastModifyPersonName", userName(s, p.get("lastModifyPerson")));
    }

    // ---- tasks and todos --------------------------------------------------------------------

    /** finishTimeSoft 1: by finish time, else by input time; newest first, one page. */
    private static List<Map<String, Object>> history(List<Map<String, Object>> rows, Req r) {
        return Store.page(sorted(rows, r.lng("finishTimeSoft") == 1 ? "finishTime" : "inputTime", "desc"), r.lng("start"), r.lng("length"));
    }

    /** A todo as its receiver sees it: with the sender's name and picture and the task's photos. */
    private Map<String, Object> todoOut(Map<String, Object> todo) {
        Map<String, Object> t = tasks.get(lng(todo.get("taskSendId")));
        return with(todo, "userName", userName(s, todo.get("initiatorId")), "imageUrl", StatisticApi.photo(s, todo.get("initiatorId")),
                "imageUrlSet", t == null ? todo.get("imageUrlSet") : t.get("imageUrlSet"));
    }

    private List<Object> todosOut(List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> todo : rows) l.add(todoOut(todo));
        return l;
    }

    /** A sent task with how many got it, opened it and finished it. */
    private Map<String, Object> taskOut(Map<String, Object> t) {
        List<Map<String, Object>> l = todos.where("taskSendId", t.get("tid"));
        return with(t, "userName", userName(s, t.get("userId")), "imageUrl", StatisticApi.photo(s, t.get("userId")), "sumSend", l.size(),
                "sumRecrueive", todos.where("taskSendId", t.get("tid"), "receiveFlag", 1).size(), "sumFinish", todos.where("taskSendId", t.get("tid"), "status", 1).size());
    }

    private List<Object> tasksOut(List<Map<String, Object>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> t : rows) l.add(taskOut(t));
        return l;
    }

    /** The task and a todo for each of receiveUserIds, who get a notice. */
    private Map<String, Object> addTask(Req r) {
        long sender = r.lng("userId");
        Map<String, Object> t = tasks.add(with(r.fields(), "inputTime", Store.now(), "status", 0));
        for (String id : r.str("receiveUserIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> todo = todos.add(with(r.fields("receiveUserIds"), "userId", lng(id), "initiatorId", sender, "taskSendId", t.get("tid"),
                    "inputTime", t.get("inputTime"), "status", 0, "receiveFlag", 0));
            notice(s, sender, lng(id), "todoInfo", todo.get("tid"), userName(s, sender) + " 给您发了任务：" + r.str("content"));
        }
        return map("taskSendId", t.get("tid"), "tid", t.get("tid"));
    }

    /** Done with the receiver's answer (result); the sender gets a notice. */
    private Map<String, Object> finishTodo(Req r) {
        Map<String, Object> todo = todos.update(r.lng("tid"), map("status", 1, "receiveFlag", 1, "result", r.str("result"), "finishTime", Store.now()));
        notice(s, lng(todo.get("userId")), lng(todo.get("initiatorId")), "todoInfo", todo.get("tid"), userName(s, todo.get("userId")) + " 完成了任务：" + r.str("result"));
        return tidOnly(todo);
    }
}
