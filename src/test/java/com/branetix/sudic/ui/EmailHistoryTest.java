/*
 * Tests of the screen that mails the search history and favourites. With a local GreenMail SMTP
 * server on port 25, a send must deliver two text attachments and the address must be remembered.
 * A malformed address must be refused before sending, and with no server listening a failure toast
 * must appear. send builds the activity, fills in the address and presses the send button; text
 * reads an attachment back as UTF-8 with CRLF line ends turned into LF.
 */
package com.branetix.sudic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.branetix.sudic.AppTest;
import com.branetix.sudic.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** The test JVM's hosts file maps the app's SMTP host to this machine, where GreenMail listens. */
public class EmailHistoryTest extends AppTest {
    /**
     * Started only in the test that expects a delivery; in the other test nothing listens, so
     * sending fails.
     */
    private GreenMail greenMail_;

    @After
    public void stopMail() {
        if (greenMail_ != null) {
            greenMail_.stop();
        }
    }

    static EmailHistoryActivity send(String address) {
        EmailHistoryActivity activity = Robolectric.buildActivity(EmailHistoryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(address);
        activity.findViewById(R.id.sendEamilBtn).performClick();
        return activity;
    }

    static String text(BodyPart part) throws Exception {
        // SMTP carries text with CRLF line ends, so they are normalised before comparing.
        return new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    @Test
    public void historyIsMailedAsTwoAttachmentsAndTheAddressRemembered() throws Exception {
        greenMail_ = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The account the app logs in with.
        greenMail_.setUser("sender@mail.example", "sender@mail.example", "YOUR_SMTP_PASSWORD");
        greenMail_.start();
        // HistoryTest.withHistory sets up the history and favourites that the attachments must
        // contain.
        HistoryTest.withHistory();

        send("reader@mail.example");
        // The send runs off the main thread, so the test waits for its toast.
        waitFor(() -> "發送郵件成功！".equals(ShadowToast.getTextOfLatestToast()));
        MimeMessage[] mails = greenMail_.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("reader@mail.example", mails[0].getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mails[0].getContent();
        assertEquals("history.txt", parts.getBodyPart(0).getFileName());
        // Words are joined by single spaces, with a trailing space before the newline.
        assertEquals("人 地 天 \n", text(parts.getBodyPart(0)));
        assertEquals("favourite.txt", parts.getBodyPart(1).getFileName());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Favourites are grouped under a header with today's date, so the expected text is built
        // at run time.
        assertEquals(today + "\n人 \n\n", text(parts.getBodyPart(1)));

        EmailHistoryActivity again = Robolectric.buildActivity(EmailHistoryActivity.class).setup().get();
        // A fresh screen fills in the last address sent to.
        assertEquals("reader@mail.example", ((EditText) again.findViewById(R.id.emailEditText)).getText().toString());
    }

    @Test
    public void invalidAddressIsRefusedAndAnUnreachableServerReported() throws Exception {
        startMain();
        // reader@ fails the address check, so the refusal toast appears at once without any
        // network use.
        send("reader@");
        assertEquals("EMail地址非法！請輸入正確的EMail地址！", ShadowToast.getTextOfLatestToast());

        // No GreenMail runs in this test, so the connection fails and the failure toast appears.
        send("reader@mail.example");
        waitFor(() -> "發送郵件失敗！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
