/*
 * Exercises the live room screen against the server that Harness.server starts once for the class.
 * Each test opens a room through openRoom with a channel id, signing in first where a named user
 * matters. The chat test joins the same channel's socket as a second client and checks lines in
 * both directions. The visitors tests click the parent of a view and read the newest dialog. Gift
 * sending goes through sendGift, and the stale-row test drives the message adapter directly.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import in.fenravo.App;
import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.living.FenravoLivingActivity;
import in.fenravo.ui.living.LivingMessage;
import in.fenravo.ui.living.MessageAdapter;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live room: living/FenravoLivingActivity with extra_channel_id, chat socket and gifts. */
@RunWith(RobolectricTestRunner.class)
public class LivingRoomTest {
    /**
     * The base address from Harness.server; the chat test swaps its http: scheme for ws: to reach
     * the channel socket on the same server.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so every test of the class talks to the same server and sees
        // what earlier tests left on it.
        server = Harness.server();
    }

    /**
     * setup() takes the activity through create, start and resume; the run of 1500 afterwards
     * gives the room's startup requests time to land before callers read its views.
     */
    private static FenravoLivingActivity openRoom(int channel) {
        Intent intent = new Intent(Accounts.context(), FenravoLivingActivity.class).putExtra("extra_channel_id", channel);
        FenravoLivingActivity room = Robolectric.buildActivity(FenravoLivingActivity.class, intent).setup().get();
        Harness.run(1500);
        return room;
    }

    @Test
    public void chatLineGoesOverTheSocketAndOthersLinesComeBack() {
        Harness.signIn("Chatter");
        // the home tab sets the user type from /Fenravo/user/property; type 0 chats over the socket
        App.getInstance().setUserType(0);
        // Set to 0 before the room opens, so a value left by another test in the same process
        // cannot carry over into this one.
        CommonUtils.lastCommentTime = 0;
        FenravoLivingActivity room = openRoom(1);

        // Synchronized because OkHttp calls onMessage on its own socket thread while the test
        // thread reads the list through toString and contains.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The second client joins channel 1, the one openRoom(1) opened, as account 1001; that
        // account's nickname, Asha, is what the visitors check at the end looks for.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(server.replace("http:", "ws:") + "/party/channels/theater/1/1001").build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        heard.add(text);
                    }
                });
        // Lets the second client's socket connect before the room sends, so the line is not sent
        // before anyone is listening.
        Harness.run(800);

        ((EditText) room.findViewById(R.id.fr)).setText("hello party");
        room.findViewById(R.id.g6).performClick();
        // Polls for up to 10000 for the line; the contains check is on the joined text of every
        // frame heard, so it matches wherever the line sits in a frame.
        Harness.runUntil(() -> heard.toString().contains("hello party"), 10000);
        assertTrue("the other member got " + heard, heard.toString().contains("hello party"));

        // A plain text frame from the other member, which the room must add to its chat list
        // alongside its own line.
        other.send("welcome in");
        Harness.run(1200);
        // 1000 is the WebSocket normal-closure code.
        other.close(1000, null);
        RecyclerView chat = room.findViewById(R.id.te);
        // Accounts.rows binds every row through the adapter, so lines outside the laid-out area
        // are still counted.
        List<String> shown = Accounts.rows(chat);
        assertTrue("the room shows " + shown, shown.contains("hello party") && shown.contains("welcome in"));

        ((android.view.View) room.findViewById(R.id.ty).getParent()).performClick(); // the visitors row
        Harness.run(1500);
        // Reads every text in the newest dialog's window, which after the click is the visitors
        // sheet.
        List<String> visitors = Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue("the visitors list shows " + visitors, visitors.contains("Asha"));
    }

    @Test
    public void visitorsSheetListsThatRoomsVisitors() {
        Harness.signIn("Late guest");
        // Channel 2 is one that the other tests do not enter, so the signed-in user's own visit is
        // what must show in its list.
        FenravoLivingActivity room = openRoom(2);
        ((android.view.View) room.findViewById(R.id.ty).getParent()).performClick();
        Harness.run(1500);
        List<String> visitors = Harness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue("the visitors list shows " + visitors, visitors.contains("Late guest"));
    }

    /** The sheet asks for page 0 first; loading more brings the next visitors, none twice. */
    @Test
    public void visitorsSheetPagesWithoutRepeats() {
        // Names carry System.nanoTime so none can match a name from another test or run, which the
        // exactly-once check at the end depends on.
        List<String> guests = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            guests.add("Guest " + i + "-" + System.nanoTime());
            int id = Harness.send("/Fenravo/user/register", "application/json", "{\"deviceId\":\"dev-" + System.nanoTime()
                    + "\",\"nickName\":\"" + guests.get(i) + "\"}").getAsJsonObject("data").get("accountId").getAsInt();
            // Fetching channel 1's detail with the guest's id is what the test relies on to record
            // the guest as a visitor of that channel.
            Harness.get("/Fenravo/live/channel/detail?channelId=1&accountId=" + id);
        }
        Harness.signIn("Counter");
        FenravoLivingActivity room = openRoom(1);
        ((android.view.View) room.findViewById(R.id.ty).getParent()).performClick();
        Harness.run(1500);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.ae7);
        // Scrolls to the last row of the first page; then delivering the idle state by hand mimics
        // the end of a user's scroll, which is what makes the sheet load its next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(200);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Harness.run(1500);
        List<String> shown = Accounts.rows(list);
        for (String guest : guests) {
            // A count of 0 means the guest's page never loaded, and a count of 2 means a page was
            // appended twice.
            assertEquals(guest + " in " + shown, 1, Collections.frequency(shown, guest));
        }
    }

    @Test
    public void giftWithEnoughCoinsIsSentAndWithoutOpensThePartnerPage() {
        Harness.signIn("Giver"); // 20 coins: the Rose (5) is affordable, the Crown (50) is not
        FenravoLivingActivity room = openRoom(1);

        sendGift(room, 0);
        // Index 0 is the affordable gift, so sending succeeds and the reward toast appears.
        assertEquals(room.getString(R.string.user_reward_success), ShadowToast.getTextOfLatestToast());

        // Index 1 costs 50 against 20 coins, so the room answers with an alert dialog instead of
        // sending.
        sendGift(room, 1);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof AlertDialog && refusal.isShowing());
        ((AlertDialog) refusal).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.run(200);
        Intent partner = shadowOf(room).getNextStartedActivity();
        assertNotNull("no partner page opened", partner);
        assertEquals(FenravoWebViewActivity.class.getName(), partner.getComponent().getClassName());
    }

    /** A gift the room doesn't know is left out of the chat, not shown with the row's last message. */
    @Test
    public void unknownGiftLeavesNoStaleRow() {
        FenravoLivingActivity room = openRoom(1);
        RecyclerView chat = room.findViewById(R.id.te);
        MessageAdapter adapter = (MessageAdapter) chat.getAdapter();
        // A normal chat line of type 1 followed by a type 2 gift whose id 999 the room has no gift
        // for.
        adapter.addMessage(new Gson().fromJson("{\"messageType\":1,\"nickName\":\"Ravi\",\"content\":\"first line\"}", LivingMessage.class));
        adapter.addMessage(new Gson().fromJson("{\"messageType\":2,\"nickName\":\"Ravi\",\"giftId\":999}", LivingMessage.class));
        RecyclerView.Adapter rows = adapter;
        // One holder bound first to the text line and then to the gift, as RecyclerView reuses
        // holders; the gift bind must hide the row, not leave "first line" showing.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(chat, 0);
        rows.onBindViewHolder(row, adapter.getItemCount() - 2);
        rows.onBindViewHolder(row, adapter.getItemCount() - 1);
        assertEquals(View.GONE, row.itemView.getVisibility());
    }

    /**
     * Opens the gift sheet, clicks the grid child at the given position and then the send control;
     * getChildAt counts laid-out children, so index must be a visible cell. The wait of 1200 lets
     * the send request answer before callers check the toast or dialog.
     */
    private static void sendGift(FenravoLivingActivity room, int index) {
        room.findViewById(R.id.th).performClick();
        Harness.run(300);
        Dialog gifts = ShadowDialog.getLatestDialog();
        RecyclerView grid = gifts.findViewById(R.id.to);
        grid.getChildAt(index).performClick();
        gifts.findViewById(R.id.tp).performClick();
        Harness.run(1200);
    }
}
