/*
 * Lets the user email their search history and favourites list as two text attachments. onCreate
 * fills the address field from the saved config value. The send button rebuilds history.txt and
 * favourite.txt in external storage from HistoryManager through getHistoryFiles. sendEmail then
 * validates and saves the address and hands the file paths to a SendEmailThread, which builds and
 * sends a MIME message off the UI thread and posts a success or failure toast back through
 * runOnUiThread. sendThread_ is the only shared state: while it is alive, new taps neither rewrite
 * the files nor start a second send.
 */
package com.branetix.sudic.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.branetix.sudic.dic.HistoryManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class EmailHistoryActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Config key for the last accepted recipient. sendEmail writes it and onCreate reads it back;
     * a missing key gives an empty field.
     */
    private final String s_CfgKey = "email_history_user";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_history);
        String emailAddr = Common.getCfg().getString(s_CfgKey, "");
        AppCompatEditText emailEDText = findViewById(R.id.emailEditText);
        emailEDText.setText(emailAddr);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.backBtn)
            finish();
        else if(id == R.id.sendEamilBtn)
        {
            // While a send runs, the files it attaches are left as they are.
            String[] backupFiles = sendThread_ != null && sendThread_.isAlive() ? null : getHistoryFiles();
            sendEmail(backupFiles);
        }
    }

    /**
     * Builds both export texts from HistoryManager and writes them out. Paths come back in a fixed
     * order, index 0 history and index 1 favourites, which SendEmailThread relies on. Each history
     * word is followed by one space. Each non-empty favourite group becomes its name on one line
     * and its words, space-separated, on the next; a group g with words a and b gives the line g,
     * then the line "a b ". Empty groups are left out entirely.
     */
    private String[] getHistoryFiles()
    {
        String[] ret = new String[2];
        ret[0] = new String(); //history.txt
        for(String it: HistoryManager.instance().words_)
        {
            ret[0] += it + " ";
        }

        ret[1] = new String(); //favourite.txt
        for(HistoryManager.FavoriteGroupItem it : HistoryManager.instance().favorite_words_)
        {
            if(it.size() == 0)
                continue;
            ret[1] += it.group + "\n";
            for (String it2 : it)
            {
                ret[1] += it2 + " ";
            }
            ret[1] += "\n";
        }

        String fpath1 = writeFile("history.txt", ret[0]);
        String fpath2 = writeFile("favourite.txt", ret[1]);

        return new String[]{fpath1, fpath2};
    }

    private String writeFile(String fname, String data)
    {
        // The file sits in the root of external storage and append is false, so each export
        // overwrites the previous one. Any exception is caught and dropped, so the path is
        // returned whether or not writing succeeded.
        File txtFile = new File(Environment.getExternalStorageDirectory(), fname);
        try
        {
            BufferedWriter bufWriter = new BufferedWriter(new FileWriter(txtFile, false));
            bufWriter.write(data);
            // A line break always follows the data, so even empty data yields a one-line file.
            bufWriter.newLine();
            bufWriter.flush();
            bufWriter.close();
        }catch (Exception e)
        {
        }

        return txtFile.getAbsolutePath();
    }

    /**
     * Current or last send thread, null until the first send; isAlive on it keeps sends from
     * overlapping.
     */
    SendEmailThread sendThread_;
    private void sendEmail(String[] files)
    {
        // Only one send runs at a time. A second tap while the thread is alive returns here, and
        // onClick has not rewritten the files.
        if(sendThread_ != null && sendThread_.isAlive())
        {
            Toast.makeText(this, "正在發送中...", Toast.LENGTH_SHORT).show();
            return;
        }

        AppCompatEditText emailEDText = findViewById(R.id.emailEditText);
        String toEmailAddr = emailEDText.getText().toString();
        // An invalid address stops here before it is saved, so this path stores only addresses
        // that passed isEmailValid.
        if(isEmailValid(toEmailAddr) == false)
        {
            Toast.makeText(this, "EMail地址非法！請輸入正確的EMail地址！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Saved before sending, so the address is remembered even if the send later fails.
        Common.getCfgWriter().putString(s_CfgKey, toEmailAddr);
        Common.getCfgWriter().commit();

        // All fields are set before start(), so the new thread sees them. theContext is this
        // activity, which run later casts back to Activity.
        sendThread_ = new SendEmailThread();
        sendThread_.files = files;
        sendThread_.toEmail =  toEmailAddr;
        sendThread_.theContext = this;
        sendThread_.start();
    }

    private boolean isEmailValid(String email)
    {
        if (email == null) return false;

        String str = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);

        return m.matches();
    }

    /**
     * Sends one message on a background thread, since Android forbids network I/O on the UI
     * thread. files must hold the two paths from getHistoryFiles, in that order.
     */
    public class SendEmailThread extends Thread
    {
        String[] files;
        String toEmail;
        Context theContext;
        /**
         * Starts true and only the catch block clears it, so the final toast reports failure for
         * any exception while building or sending.
         */
        boolean isAllOk = true;

        @Override
        public void run()
        {
            Properties prop = new Properties();
            prop.setProperty("mail.smtp.auth", "true");
            prop.setProperty("mail.transport.protocol", "smtp");
            prop.setProperty("mail.host", "smtp.126.com");

            // mail.smtp.auth is on, so the transport asks this Authenticator for the fixed sender
            // login when it connects.
            Session session = Session.getInstance(prop, new Authenticator()
            {
                String sendUserName = "sender@mail.example";
                String sendPassword = "YOUR_SMTP_PASSWORD";
                @Override
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    return new PasswordAuthentication(sendUserName, sendPassword);
                }
            });

            // SMTP debug output would include the login exchange
            session.setDebug(false);

            try
            {
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress("sender@mail.example"));
                message.setSubject("素典_搜尋痕跡_備忘本");
                // The address text is MIME-encoded before parsing, so non-ASCII input becomes an
                // encoded word; plain ASCII passes through unchanged.
                message.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(MimeUtility.encodeText(toEmail)));

                // The message is a mixed multipart holding two file attachments and a third part
                // that is itself a related multipart with the plain-text body. Parts are added
                // before their content is set; the order of the addBodyPart calls alone decides
                // their order in the message.
                MimeMultipart mailMultipart = new MimeMultipart("mixed");
                message.setContent(mailMultipart);

                MimeBodyPart mailBody1 = new MimeBodyPart();
                MimeBodyPart mailBody2 = new MimeBodyPart();
                MimeBodyPart mailBody3 = new MimeBodyPart();

                mailMultipart.addBodyPart(mailBody1);
                mailMultipart.addBodyPart(mailBody2);
                mailMultipart.addBodyPart(mailBody3);

                FileDataSource fds1 = new FileDataSource(files[0]);
                DataHandler dh1 = new DataHandler(fds1);
                mailBody1.setDataHandler(dh1);
                // setFileName sets the name the recipient sees, independent of the local path.
                mailBody1.setFileName("history.txt");

                FileDataSource fds2 = new FileDataSource(files[1]);
                DataHandler dh2 = new DataHandler(fds2);
                mailBody2.setDataHandler(dh2);
                mailBody2.setFileName("favourite.txt");

                MimeMultipart mimeMultipart_related = new MimeMultipart("related");
                mailBody3.setContent(mimeMultipart_related);

                MimeBodyPart contentBody = new MimeBodyPart();
                contentBody.setText("素典，致力於打造最佳的漢字辭書工具APP。有何問題，歡迎致信：contact@support.example");
                mimeMultipart_related.addBodyPart(contentBody);

                // saveChanges brings the headers in line with the assembled content before
                // Transport.send connects and sends.
                message.saveChanges();

                Transport.send(message);
            } catch (Exception e)
            {
                e.printStackTrace();
                isAllOk = false;
            }

            // A toast must be shown on the UI thread, so the result is posted there; isAllOk no
            // longer changes at this point.
            Activity act = (Activity) theContext;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    Toast.makeText(theContext, isAllOk ? "發送郵件成功！":"發送郵件失敗！", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
