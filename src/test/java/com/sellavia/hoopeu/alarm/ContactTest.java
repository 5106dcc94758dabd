/*
 * Exercises the emergency contact screen against StandIn's contacts table: adding through its
 * dialog, listing, deleting with a row's delete button, the dialog's own input checks, and a
 * duplicate that the cloud refuses. Before each test setUp clears the table and logs in, and
 * tearDown logs out after it, so every test starts with no contacts. add opens the dialog from the
 * toolbar's right icon, fills name and phone, and submits. It leaves waiting for the outcome to
 * the caller.
 */
package com.sellavia.hoopeu.alarm;

import static com.sellavia.hoopeu.alarm.Screens.awaitToast;
import static com.sellavia.hoopeu.alarm.Screens.clickInDialog;
import static com.sellavia.hoopeu.alarm.Screens.row;
import static com.sellavia.hoopeu.alarm.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sellavia.hoopeu.Await;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.main.ContactActivity;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Emergency contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private StandIn s;

    @BeforeClass
    public static void standIn() {
        StandIn.get();
    }

    @Before
    public void setUp() {
        s = StandIn.get();
        // Starting empty makes the counts and the duplicate check begin from zero.
        s.table("contacts").clear();
        Screens.login();
    }

    @After
    public void tearDown() throws InterruptedException {
        Screens.logout();
    }

    private static int count(RecyclerView rv) {
        // This assumes the adapter is already set when the screen has started; any poll before
        // that would throw.
        return rv.getAdapter().getItemCount();
    }

    /** Fills in the add dialog and presses its button; returns the dialog. */
    private static Dialog add(ContactActivity a, String name, String phone) {
        a.findViewById(R.id.tb_rightiv).performClick();
        // The dialog the toolbar click just opened is the one shown last.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nameET)).setText(name);
        ((EditText) d.findViewById(R.id.phoneET)).setText(phone);
        // The dialog is returned so a test can check that it stays open after a refused input.
        d.findViewById(R.id.sumbitTV).performClick();
        return d;
    }

    @Test
    public void addsListsAndDeletesContacts() {
        ContactActivity a = Screens.start(ContactActivity.class, new Bundle());
        // The list itself carries the id swipeMenuRefreshLayout and is used directly as the
        // RecyclerView.
        RecyclerView rv = a.findViewById(R.id.swipeMenuRefreshLayout);
        add(a, "妈妈", "13912345678");
        awaitToast("添加成功");
        Await.until("listed", () -> count(rv) == 1);
        assertEquals("妈妈", text(row(rv, 0), R.id.nameTV));
        assertEquals("13912345678", text(row(rv, 0), R.id.phoneTV));
        // The stored row is looked up by phone, to check what reached the table as well as what is
        // listed.
        JSONObject saved = Screens.row("contacts", "phone", "13912345678");
        assertEquals("妈妈", saved.getString("name"));

        row(rv, 0).findViewById(R.id.delTV).performClick();
        clickInDialog("确定");
        awaitToast("删除成功");
        assertEquals(0, count(rv));
        assertNull(Screens.row("contacts", "phone", "13912345678"));
    }

    /** A second contact deleted before the first delete's answer is shown: both go, the third stays. */
    @Test
    public void twoQuickDeletesRemoveTheirOwnContacts() throws InterruptedException {
        ContactActivity a = Screens.start(ContactActivity.class, new Bundle());
        RecyclerView rv = a.findViewById(R.id.swipeMenuRefreshLayout);
        String[][] people = {{"妈妈", "13912345678"}, {"爸爸", "13912345679"}, {"哥哥", "13912345670"}};
        for (String[] p : people) { // one at a time, so that the list keeps this order
            // Resetting toasts before each add keeps awaitToast from matching the previous add's
            // success toast.
            org.robolectric.shadows.ShadowToast.reset();
            add(a, p[0], p[1]);
            awaitToast("添加成功");
        }
        Await.until("listed", () -> count(rv) == 3);
        row(rv, 0).findViewById(R.id.delTV).performClick();
        // The confirm button is found by its text and clicked with no idle wait after it, unlike
        // clickInDialog.
        Screens.find(Screens.dialog(), "确定").performClick();
        // Polls every 20 ms, at most 500 times (about 10 s), until the first contact's stored row
        // is gone.
        for (int i = 0; i < 500 && Screens.row("contacts", "phone", "13912345678") != null; i++) Thread.sleep(20);
        for (int i = 0; i < 500 && !Await.httpIdle(); i++) Thread.sleep(20); // its answer waits on the main thread
        // The first answer has not been shown yet, so the list still holds three rows and row 1 is
        // still the second contact.
        row(rv, 1).findViewById(R.id.delTV).performClick();
        Screens.find(Screens.dialog(), "确定").performClick();
        Await.until("both deleted", () -> count(rv) == 1);
        assertEquals("哥哥", text(row(rv, 0), R.id.nameTV));
    }

    @Test
    public void theAddDialogChecksNameAndPhone() {
        ContactActivity a = Screens.start(ContactActivity.class, new Bundle());
        // An empty name is refused before anything is stored, and the returned dialog stays open.
        Dialog d = add(a, "", "13912345678");
        assertEquals("联系人姓名不能为空", Screens.toast());
        assertTrue(d.isShowing());
        add(a, "妈妈", "");
        assertEquals("联系人电话不能为空", Screens.toast());
        add(a, "妈妈", "12345");
        assertEquals("电话格式不正确", Screens.toast());
        // None of the three refused inputs reached the table.
        assertTrue(s.table("contacts").isEmpty());
    }

    @Test
    public void aContactAlreadyThereIsRefusedByTheCloud() {
        ContactActivity a = Screens.start(ContactActivity.class, new Bundle());
        add(a, "妈妈", "13912345678");
        awaitToast("添加成功");
        // The same phone under another name is still refused, and the table keeps a single row.
        add(a, "爸爸", "13912345678");
        awaitToast("该联系人已存在");
        assertEquals(1, s.table("contacts").size());
    }
}
