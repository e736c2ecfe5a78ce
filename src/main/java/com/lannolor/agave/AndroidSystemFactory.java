/*
 * Builds the Android side of the engine's system services. File reading and record storage come
 * from the io managers. Music, SMS and HTTP are inner classes over MediaPlayer, SmsManager with
 * broadcast receivers, and HttpURLConnection. Player and SmsConnection reach the app through
 * Main.context, so it must be set before a track is changed or an SmsConnection is made. Each
 * service reports back through a listener, and SmsConnection and HttpConnection call theirs
 * unchecked, so it must be set before the events it reports can happen.
 */
package com.lannolor.agave;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.io.DataManager;
import com.lannolor.agave.system.io.ReadManager;
import com.lannolor.agave.system.sound.ISoundListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Makes the engine's system parts on Android.
 */
public class AndroidSystemFactory implements ISystemFactory {

	public static ISystemFactory createFactory() {
		return new AndroidSystemFactory();
	}

	public IReader createIOManager() {
		return new ReadManager();
	}

	public IData createDataManager(String name) {
		return new DataManager(name);
	}

	/**
	 * Music on Android's MediaPlayer; the tracks are drawable resources named in tracks.
	 */
	public ISound createPlayer(int type, String[] tracks, IReader reader, int delta) throws ClassNotFoundException {
		// type, reader and delta are not used here; every call gets a new Player over the same
		// tracks array.
		return new Player(tracks);
	}

	public ISMSConnection createSmsConnection(int type) throws ClassNotFoundException {
		return new SmsConnection();
	}

	public IHttpConnection createHttpConnection(String url, int id) {
		return new HttpConnection(url, id);
	}

	/**
	 * Plays a track once and tells the listener when it ends (1) or fails (3).
	 */
	private static class Player implements ISound, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		private String[] _tracks;
		private MediaPlayer _mp;
		/**
		 * -1 until the first track is played; stop leaves it as it was, so after a stop it still
		 * names the last track.
		 */
		private int _curr = -1;
		private boolean _enabled = true;
		/**
		 * Percent, 0 to 100, for MediaPlayer's 0.0 to 1.0 range; 50 plays at half volume.
		 */
		private int _volume = 50;
		private ISoundListener _listener;

		Player(String[] tracks) {
			_tracks = tracks;
		}

		public synchronized void change(int track, int position, boolean force) {
			if (track == -1) {
				stop();
				return;
			}
			// The same track with a live player and no force is a no-op, so the running track
			// keeps playing.
			if (track == _curr && _mp != null && !force)
				return;
			// Releases the old player before the new one is made, so only one MediaPlayer is held
			// at a time.
			stop();
			_curr = track;
			// The track is an index into _tracks, whose name is resolved to a resource id.
			_mp = MediaPlayer.create(Main.context, Main.getResId(_tracks[track]));
			_mp.setOnCompletionListener(this);
			_mp.setOnErrorListener(this);
			// The volume is applied only here, so a setVolume call reaches the music only on the
			// next change.
			_mp.setVolume(getMusicVolume(), getMusicVolume());
			_mp.start();
		}

		private void stop() {
			if (_mp != null) {
				_mp.release();
				_mp = null;
			}
		}

		public synchronized void enable(boolean enabled) {
			// Disabling releases the player, but enabling does not restart it; the next change
			// does.
			_enabled = enabled;
			if (!enabled)
				stop();
		}

		public boolean isEnabled() {
			return _enabled;
		}

		public int getCurrAudio() {
			return _curr;
		}

		public float getMusicVolume() {
			// E.g. 50 gives 0.5f.
			return _volume / 100f;
		}

		public void setVolume(int percent) {
			_volume = percent;
		}

		public void setListener(ISoundListener listener) {
			_listener = listener;
		}

		public void onCompletion(MediaPlayer mp) {
			if (_listener != null)
				_listener.notifySound(1);
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (_listener != null)
				_listener.notifySound(3);
			// Returning true tells MediaPlayer the error is handled, so onCompletion does not also
			// fire.
			return true;
		}
	}

	/**
	 * Sends text messages, or data messages to a port other than 0, and tells the listener how the
	 * sending ended (the send's result code, -1 being OK) and of each message received.
	 */
	private static class SmsConnection implements ISMSConnection {
		private static final String SENT = "com.lannolor.agave.SMS_SENT";
		private ISMSListener _listener;
		/**
		 * Holds only the text of the last send, so a report for an earlier send arrives with the
		 * later text.
		 */
		private String _text;

		private BroadcastReceiver _client = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// getResultCode is the result the system set on the SENT broadcast:
				// Activity.RESULT_OK (-1) when the message went out.
				_listener.notifySmsSent(getResultCode(), _text);
			}
		};

		private BroadcastReceiver _server = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// One broadcast can carry several messages; each goes to the listener on its own.
				SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				for (int i = 0; i < messages.length; i++)
					_listener.notifySmsReceived(messages[i].getOriginatingAddress(), messages[i].getMessageBody());
			}
		};

		SmsConnection() {
			// Both receivers stay registered until closeClient and closeServer are called.
			Main.context.registerReceiver(_client, new IntentFilter(SENT));
			Main.context.registerReceiver(_server, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
		}

		public void setListener(ISMSListener listener) {
			_listener = listener;
		}

		public void send(String number, int port, String text) {
			_text = text;
			// With request code and flags 0, every send gets the same PendingIntent, so each
			// result comes back as one SENT broadcast.
			PendingIntent sent = PendingIntent.getBroadcast(Main.context, 0, new Intent(SENT), 0);
			// Port 0 sends plain text; any other port is cast to short, and the text's bytes are
			// sent in the platform's default charset.
			if (port == 0)
				SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
			else
				SmsManager.getDefault().sendDataMessage(number, null, (short) port, text.getBytes(), sent, null);
		}

		public void closeClient() throws IOException {
			Main.context.unregisterReceiver(_client);
		}

		public void closeServer() throws IOException {
			Main.context.unregisterReceiver(_server);
		}
	}

	/**
	 * Posts the body to the address on a thread of its own and hands the answer to the listener.
	 */
	private static class HttpConnection implements IHttpConnection {
		private String _url;
		private int _id;
		private IHttpListener _listener;
		/**
		 * Headers set on each send; setting a header again replaces its value.
		 */
		private Hashtable _properties = new Hashtable();

		HttpConnection(String url, int id) {
			_url = url;
			_id = id;
		}

		public void setListener(IHttpListener listener) {
			_listener = listener;
		}

		public void setProperty(String header, String value) {
			_properties.put(header, value);
		}

		public void send(final String body) {
			// Each send runs on a new thread, so the listener is called on that thread, not the
			// caller's.
			new Thread() {
				public void run() {
					try {
						HttpURLConnection c = (HttpURLConnection) new URL(_url).openConnection();
						for (Enumeration e = _properties.keys(); e.hasMoreElements();) {
							String header = (String) e.nextElement();
							c.setRequestProperty(header, (String) _properties.get(header));
						}
						// Turning on output makes HttpURLConnection send the request as a POST.
						c.setDoOutput(true);
						OutputStream os = c.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.close();
						// For a status of 400 or more, getInputStream throws, so such answers
						// reach the listener as -1 with the exception text.
						int code = c.getResponseCode();
						InputStream is = c.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int ch;
						// Reads the answer byte by byte into memory until the end of the stream.
						while ((ch = is.read()) != -1)
							bos.write(ch);
						is.close();
						// The byte count goes out before the decoded answer.
						_listener.dataDownloaded(bos.size(), code);
						_listener.notifyHttpResponse(_id, code, bos.toString("UTF-8"));
					} catch (IOException e) {
						// Any IOException, from connecting to reading, is reported with code -1
						// and the exception text in place of the body.
						_listener.notifyHttpResponse(_id, -1, e.toString());
					}
				}
			}.start();
		}
	}
}
