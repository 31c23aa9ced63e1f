/*
 * Android service, both started and bound, that owns one static XMPP connection for the app. Each
 * start command stores the credentials and, on a new thread, replaces the connection. A connection
 * listener logs in on every connect and broadcasts the connect and disconnect status. A stanza
 * listener, filtered to the command bot, turns the bot's XML answers into ParsedCommand objects
 * and queues them in CommandQueue.pendingCommands for the command thread that onCreate starts.
 * joinChatRoom needs a connection that is already logged in, and each room message is rebroadcast
 * as an intent numbered by messageNumber.
 */
package videochat.communication;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.net.response.EventResponse;
import app.net.response.PollResponse;
import app.net.response.StartResponse;
import app.net.response.StopResponse;
import videochat.VideoChatApplication;
import videochat.mvp.CommandQueue;
import videochat.mvp.ParsedCommand;
import videochat.util.Define;

/**
 * Holds the XMPP connection of the logged-in user: the chat room of the camera being watched and
 * the MVP commands exchanged with the server's command bot.
 */
public final class ChatBackgroundService extends Service implements MessageListener, StanzaListener {

    /**
     * The connection of the current login; null until the first start.
     */
    public static AbstractXMPPConnection connection = null;
    /**
     * The room last used by joinChatRoom; null before the first join, and replaced by each later
     * join.
     */
    public MultiUserChat chatRoom = null;
    /**
     * onBind returns this binder to every client, and getService hands them this same instance.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Taken from the start intent's extras; username is also the nickname in joinChatRoom, and
     * Host.end reads a non-empty value as a login that was started.
     */
    public String username = "";
    public String password = "";
    /**
     * Numbers the room messages for ChatMessageReceiver, which drops repeats.
     */
    public long messageNumber = 0;

    public final class LocalBinder extends Binder {
        public ChatBackgroundService getService() {
            return ChatBackgroundService.this;
        }
    }

    /**
     * Read from the preferences on every call, so a changed server applies at the next connect or
     * join. The same name is the XMPP domain, the TCP host and the suffix of the bot and room
     * addresses.
     */
    public static String server() {
        return VideoChatApplication.preferences.getString("pref_streaming_server", "streaming-server.example");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate always runs before any onStartCommand, so the command thread exists before a
        // response can be queued for it.
        CommandQueue.startCommandThread();
    }

    /**
     * Each start logs in anew with the "username" and "password" extras, off the UI thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Android passes a null intent when it recreates this sticky service; it carries no
        // credentials, so no connection is made.
        if (intent != null) {
            username = intent.getStringExtra("username");
            password = intent.getStringExtra("password");
            // connect blocks on network I/O, which Android does not allow on the main thread.
            // Because connect is synchronized, starts that come close together build their
            // connections one after the other.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }).start();
        }
        // START_STICKY asks Android to recreate the service after its process is killed, which
        // leads to the null-intent case above.
        return START_STICKY;
    }

    /**
     * Synchronized on this service, so two connections are never built at once; the last call to
     * run leaves its connection in the static field.
     */
    public synchronized void connect() {
        // The previous login's connection is closed first, so only one connection stays open.
        if (connection != null) {
            connection.disconnect();
        }
        try {
            final XMPPTCPConnection newConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(server()).setHost(server()).setPort(5222)
                    .setUsernameAndPassword(username, password)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            // The listeners are added before connect, so the first connected event is not missed.
            newConnection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connected(final XMPPConnection xmppConnection) {
                    // this connect and each reconnect of SendMessageListener log in
                    try {
                        // If the login fails, the connection stays open but not authenticated, so
                        // no connect status is broadcast.
                        newConnection.login();
                    } catch (final SmackException | IOException | XMPPException | InterruptedException e) {
                        // connected, but not logged in to the chat
                    }
                }

                @Override
                public void authenticated(final XMPPConnection xmppConnection, final boolean resumed) {
                    // resumed is ignored: a fresh login and a resumed stream both report
                    // "connect".
                    broadcastChatStatus("connect");
                }

                @Override
                public void connectionClosedOnError(final Exception e) {
                    // Only a close caused by an error sends "disconnect"; the disconnect() calls
                    // in connect and onDestroy send nothing.
                    broadcastChatStatus("disconnect");
                }
            });
            // Only message stanzas from the command bot reach processStanza. The filter compares
            // bare addresses, so any resource of the bot matches.
            newConnection.addAsyncStanzaListener(this, new AndFilter(StanzaTypeFilter.MESSAGE,
                    FromMatchesFilter.createBare(JidCreate.from("mvpcommandbot@" + server()))));
            // a login after a reconnect joins chatRoom again under the same name
            MultiUserChatManager.getInstanceFor(newConnection).setAutoJoinOnReconnect(true);
            // The connection is stored before connect, so the next connect or onDestroy can close
            // it even while connecting blocks or fails. Host.end also waits for this field to be
            // set.
            connection = newConnection;
            // Blocks until the socket is up; the connected callback then runs the login.
            newConnection.connect();
        } catch (final SmackException | IOException | XMPPException | InterruptedException e) {
            // not connected to the chat; SendMessageListener connects again on its next message
        }
    }

    /**
     * Receivers of BROADCASTACTION_RECONNECTED read the status extra. FloatingWindowService
     * answers every such broadcast with an immediate poll, whatever the status.
     */
    public void broadcastChatStatus(final String status) {
        final Intent intent = new Intent(Define.BROADCASTACTION_RECONNECTED);
        intent.putExtra(Define.CHATSTATUS, status);
        sendBroadcast(intent);
    }

    /**
     * Joins <room>@conference.<server> under the user's name; its messages are broadcast.
     */
    public void joinChatRoom(final String room) throws XMPPException {
        // XMPPException goes to the caller, while Smack, I/O and interrupt errors only leave the
        // room unjoined; in both cases chatRoom is already set.
        try {
            chatRoom = MultiUserChatManager.getInstanceFor(connection)
                    .getMultiUserChat(JidCreate.entityBareFrom(room + "@conference." + server()));
            // The listener is added before the join, so the history the server sends on joining
            // reaches processMessage.
            chatRoom.addMessageListener(this);
            // createOrJoin returns a handle only if this user has just created the room; null
            // means the room already existed and was joined.
            final MultiUserChat.MucCreateConfigFormHandle created = chatRoom.createOrJoin(Resourcepart.from(username));
            if (created != null) {
                // a room made just now stays locked until it is configured
                created.makeInstant();
            }
        } catch (final SmackException | InterruptedException | IOException e) {
            // the room is not joined
        }
    }

    /**
     * A message of the chat room, sent to the chat as ServiceSendMessageToChatroomAction.
     */
    @Override
    public void processMessage(final Message message) {
        // Messages with no body, such as subject changes or state notices, carry no chat text and
        // are not broadcast.
        if (message.getBody() == null) {
            return;
        }
        // the room's history comes with the time it was sent
        final DelayInformation delay = DelayInformation.from(message);
        final Intent intent = new Intent(Define.BROADCASTACTION_MESSAGE);
        // The sender's nickname is the resource of the room address; a message from the room
        // itself has no resource and gives just ":".
        intent.putExtra(Define.CHAT_USER, message.getFrom().getResourceOrEmpty() + ":");
        intent.putExtra(Define.CHAT_MESSAGE, message.getBody());
        // Live messages have no delay element, so they get the time they were received.
        intent.putExtra(Define.CHAT_TIME, delay != null ? delay.getStamp() : new Date());
        // Post-increment: the first message gets 0, the next gets 1. The counter belongs to this
        // service instance and starts at 0 again with a new one.
        intent.putExtra(Define.MESSAGENUMBER, messageNumber++);
        sendBroadcast(intent);
    }

    /**
     * An answer of the command bot: queued for the command thread as the matching response.
     */
    @Override
    public void processStanza(final Stanza stanza) {
        // Runs on a Smack listener thread, since the listener was added as async. A body that is
        // not well-formed XML is dropped without notice.
        final ParsedCommand command;
        try {
            command = parseCommand(((Message) stanza).getBody());
        } catch (final XmlPullParserException | IOException e) {
            return;
        }
        if (command != null) {
            // The command thread takes responses from this shared list, so it is changed only
            // while its own lock is held.
            synchronized (CommandQueue.pendingCommands) {
                CommandQueue.pendingCommands.add(command);
            }
        }
    }

    /**
     * The response named by the first start, poll, stop or event element, filled from its
     * children; null for any other answer.
     */
    public ParsedCommand parseCommand(final String body) throws XmlPullParserException, IOException {
        // The first start tag with a known name picks the response type. Every later start tag, at
        // any depth, goes to that response's parseResponse with the parser placed on it. Example:
        // a root tag, then the poll tag, then two child tags. The root is skipped, the poll tag
        // creates a PollResponse, and parseResponse is called twice.
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        ParsedCommand command = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Once a response exists, tags are no longer checked against the four names, so a
            // second start tag is handled as a child.
            if (command != null) {
                command.parseResponse(parser.getName(), parser);
                continue;
            }
            switch (parser.getName()) {
                case Define.START:
                    command = new StartResponse();
                    break;
                case Define.POLL:
                    command = new PollResponse();
                    break;
                case Define.STOP:
                    command = new StopResponse();
                    break;
                case Define.EVENT:
                    command = new EventResponse();
                    break;
                // continue here applies to the for loop, so unknown tags before the first known
                // one skip the two assignments below and go on to parser.next().
                default:
                    continue;
            }
            // Runs only once per body, right after the response is created.
            command.service = this;
            command.setContext(this);
        }
        // Returns null when no start, poll, stop or event tag appeared; processStanza then queues
        // nothing.
        return command;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The static connection outlives the service. It is disconnected here but stays non-null.
        if (connection != null) {
            connection.disconnect();
        }
        super.onDestroy();
    }
}
