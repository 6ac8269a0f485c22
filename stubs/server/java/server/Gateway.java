package server;

import static server.BackendServer.PUBLIC;
import static server.Ctx.*;

/**
 * Stand-in for the payment gateway (Instamojo, api.instamojo.com, which stubs/hosts points here), which can't be
 * had: no money moves. The billing SDK stand-in (stubs/sdk, PaymentDetailsActivity) records here each payment that
 * a test let succeed, for the backend's order and with that order's token (getpackagepaymenttoken), and hands the
 * app the payment id; posttransactioncomplete confirms an order only with the payment id recorded for it.
 */
final class Gateway {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("POST", "/v2/payments/", PUBLIC, c -> {
            Store.Order o = db.orders.get(c.s("transactionId"));
            if (o == null || !("Bearer " + o.token).equals(c.headers.getFirst("Authorization"))) throw new Fail(401, "Unknown order");
            o.paymentId = "MOJO" + Store.code(12, "0123456789ABCDEF");
            return Json.obj("status", true, "paymentId", o.paymentId, "transactionId", o.id);
        });
    }
}
