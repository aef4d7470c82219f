/*
 * Robolectric tests for the recharge screens (product list, web cashier, H5 mall) and the
 * gold/diamond conversion screens. Each test drives a screen through AppHost, then checks the
 * payOrders rows and the user's balances in the BackendServer store. The helpers balance and
 * orders read those records, and tap pauses the app before retrying a click on a shown text.
 * Refusals are checked two ways: through toasts, and through what the server did or did not store
 * or log.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mifeng.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;
import stubs.host.AppHost;
import stubs.host.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * T4 recharge with real money, T5 web cashier, T6 H5 mall pay, T7 balance conversion. Payment
 * services answer "not paid" here, so every recharge ends unpaid with the balance unchanged.
 */
@RunWith(AppRunner.class)
public class RechargeTest {
    private final AppHost host = new AppHost();
    private final Store store = BackendServer.get().store;

    /**
     * Casts the view to TextView, so the id must name one in the current layout.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /**
     * fastjson's getIntValue returns 0 when the field is missing.
     */
    private int balance(int uid, String field) {
        return store.user(uid).getIntValue(field);
    }

    private List<JSONObject> orders(int uid) {
        // Converts the stored array of the user's orders into a list of JSONObject.
        return store.findAll("payOrders", "uid", uid).toJavaList(JSONObject.class);
    }

    /**
     * Retries the click for up to 5 s, and the text is reported if it never succeeds.
     */
    private void tap(String text) {
        SignedIn.pause(host);
        assertTrue(text, host.runUntil(() -> host.click(text), 5000));
    }

    @Test
    public void payingForAProductEndsUnpaidWithTheBalanceUnchanged() {
        SignedIn.startApp(host, "13800009005");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> host.click("蜜钻"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof ProductsActivity
                && host.visibleTexts().contains("300蜜钻"), 10000));
        Activity recharge = host.current();
        // The product page's balance label shows the user's gold, here 100.
        assertEquals("我的金币 100", text(recharge, R.id.tv_product_my_money));
        tap("300蜜钻");
        tap("支付宝");
        // An Alipay attempt ends with 充值失败.
        tap("立即充值");
        assertTrue(host.runUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        tap("微信支付");
        tap("立即充值");
        // showedToast accepts any toast shown so far. The WeChat attempt first asks for WeChat to
        // be installed, and 充值失败 is the last toast shown.
        assertTrue(host.runUntil(() -> ShadowToast.showedToast("请先安装微信"), 10000));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        List<JSONObject> orders = orders(10905);
        // Each attempt created its own order, so two orders exist. The first one is for product
        // 101, the 300蜜钻 item.
        assertEquals(2, orders.size());
        assertEquals(101, orders.get(0).getIntValue("productid"));
        assertTrue(orders.stream().allMatch(o -> "unpaid".equals(o.getString("status"))));
        // The gold balance stays 100 both in the store and on screen.
        assertEquals(100, balance(10905, "gold"));
        assertEquals("我的金币 100", text(recharge, R.id.tv_product_my_money));
    }

    @Test
    public void webCashierOpensTheOrdersPayPageAndClosesUnpaid() throws Exception {
        SignedIn.as("13800009006");
        int before = balance(10906, "gold");
        // The cashier is opened as a recharge of type 121, category 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YBDepositPayActivity.class)
                .putExtra("title", "充值").putExtra("type", 121).putExtra("category", 1);
        host.start(YBDepositPayActivity.class, intent);
        // Choosing ¥50 opens the web pay page, which shows 500 蜜钻 to be credited and the order as
        // awaiting payment.
        assertTrue(host.runUntil(() -> host.click("¥50"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof YBWebviewRecharge, 10000));
        Activity payPage = host.current();
        WebView view = payPage.findViewById(R.id.sj_webview);
        String html = WebPages.html(view);
        assertTrue(html, html.contains("到账 500 蜜钻") && html.contains("待支付"));
        // Following the page's link that starts with this prefix closes the pay page. The order
        // stays unpaid and the gold is unchanged.
        WebPages.follow(view, WebPages.link(html, "http://www.alsania.com/"));
        assertTrue(host.runUntil(payPage::isFinishing, 5000));
        assertEquals("unpaid", orders(10906).get(0).getString("status"));
        assertEquals(before, balance(10906, "gold"));
    }

    @Test
    public void mallPagesPayLinkMakesAnOrderThatStaysUnpaid() throws Exception {
        SignedIn.as("13800009008");
        int before = balance(10908, "gold");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlProductsActivity.class)
                .putExtra("title", "蜜钻商城").putExtra("url", BackendServer.get().baseUrl() + "/web/h5/mall")
                .putExtra("product_page", true);
        Activity mall = host.start(HtmlProductsActivity.class, intent);
        WebView view = mall.findViewById(R.id.sj_webview);
        String html = WebPages.html(view);
        assertTrue(html, html.contains("60蜜钻 ¥6"));
        // Following the mall's appPay link creates an order for product 100 with pay type 116. The
        // payment fails, so the order stays unpaid.
        WebPages.follow(view, WebPages.link(html, "showself://appPay/"));
        assertTrue(host.runUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject order = orders(10908).get(0);
        assertEquals(100, order.getIntValue("productid"));
        assertEquals(116, order.getIntValue("payType"));
        assertEquals("unpaid", order.getString("status"));
        assertEquals(before, balance(10908, "gold"));
    }

    @Test
    public void convertingAnOptionChangesBothBalancesByItsRate() {
        SignedIn.startApp(host, "13800009001");
        assertTrue(host.click("我的"));
        assertTrue(host.runUntil(() -> host.click("金币"), 10000));
        assertTrue(host.runUntil(() -> host.current() instanceof ConvertMoneyActivity
                && host.visibleTexts().contains("10 蜜钻"), 10000));
        Activity convert = host.current();
        int gold = balance(10901, "gold");
        int diamond = balance(10901, "diamond");
        assertEquals(String.valueOf(gold), text(convert, R.id.tv_convert_money));
        tap("10 蜜钻");
        tap("兑换");
        // The "10 蜜钻" option adds 10 to gold and takes 100 from diamond. For example, gold 50 and
        // diamond 300 become 60 and 200, both on screen and in the store.
        assertTrue(host.runUntil(() -> text(convert, R.id.tv_convert_money).equals(String.valueOf(gold + 10)), 10000));
        assertEquals(String.valueOf(diamond - 100), text(convert, R.id.tv_convert_jewel));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 10, balance(10901, "gold"));
        assertEquals(diamond - 100, balance(10901, "diamond"));
    }

    @Test
    public void mallsConvertPageRefusesMoreThanTheBalanceBeforeAsking() {
        SignedIn.as("13800009008");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlProductsActivity.class)
                .putExtra("title", "蜜钻商城").putExtra("url", BackendServer.get().baseUrl() + "/web/h5/mall")
                .putExtra("product_page", true);
        host.start(HtmlProductsActivity.class, intent);
        // 兑换 is clicked on every poll until ConvertActivity is current. "&& false" discards the
        // click's result, so only the activity check ends the wait.
        assertTrue(host.runUntil(() -> host.current() instanceof ConvertActivity || host.click("兑换") && false, 10000));
        assertTrue(host.runUntil(() -> host.click("100 蜜金兑换 10 蜜钻"), 5000));
        // The current log size marks a starting point, so servedSince only looks at requests made
        // after it.
        int calls = BackendServer.get().log().size();
        SignedIn.pause(host);
        SignedIn.tap(host.current(), R.id.bt_action);
        assertTrue(host.runUntil(() -> "您的蜜金数量不够".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The shortfall is refused with a toast, and no task/20011 request is sent.
        assertFalse(SignedIn.servedSince(calls, "task/20011"));
    }

    @Test
    public void convertingMoreThanTheBalanceIsRefused() {
        // User 10902 holds 20 gold and 0 diamond. The server refuses the conversion with 蜜金不足, and
        // neither value changes.
        SignedIn.as("13800009002");
        Activity convert = host.start(ConvertMoneyActivity.class);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("10 蜜钻"), 10000));
        tap("10 蜜钻");
        tap("兑换");
        assertTrue(host.runUntil(() -> "蜜金不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("20", text(convert, R.id.tv_convert_money));
        assertEquals(0, balance(10902, "diamond"));
    }
}
