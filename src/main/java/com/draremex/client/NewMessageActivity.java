/*
 * Shows a text message from the shared state and lets the driver reply to it or dismiss it.
 * onCreate scales text sizes from the configured percentage, applies the light style and stores
 * the message id. It also starts a thread that posts to a main-thread handler every ten seconds to
 * replay the message sound. The reply field switches the single button between a send label and a
 * close label. btnCloseClick queues a non-empty, URL-encoded reply in the shared message field and
 * then stops the loop. Back also stops the loop.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class NewMessageActivity extends Activity {
	Global_vars gv;
	private static MediaPlayer mp;
	private EditText editAnswer;
	private Button btn_send;
	private File soundID1;
	Handler handelr;
	/**
	 * An instance field polled by the reminder thread. Back, the close button and onDestroy each
	 * set it to false.
	 */
	boolean active = true;
	Thread timer;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_dialog);
		gv = (Global_vars) getApplicationContext();
		if (gv.getMessage() == null || gv.getMessage().length == 0) {
			finish();
		}
		editAnswer = (EditText) findViewById(R.id.editAnswer);
		btn_send = (Button) findViewById(R.id.button1);
		// The configured size is a percentage: 100 gives 14sp and 150 gives 21sp, using integer
		// division.
		editAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 14) / 100);
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 14) / 100);
		// Keeps the screen awake while the message is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		soundID1 = new File(gv.getS_sound_path(), "message.mp3");
		setTitle(R.string.t_your_message);
		TextView textMessage = (TextView) findViewById(R.id.textMessage);
		textMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Row 0, column 0 holds the message text.
		if (gv.getMessage() != null && gv.getMessage()[0] != null
				&& gv.getMessage()[0][0] != null) {
			textMessage.setText(gv.getMessage()[0][0]);
		}
		// Меняем id_message только если было передано уведомление
		if (gv.getMessage() != null && gv.getMessage()[0] != null
				&& gv.getMessage()[0].length > 1) {
			gv.setId_msg(gv.getMessage()[0][1]);
		} else {
			// "0" is the same value btnCloseClick restores after handling a reply.
			gv.setId_msg("0");
		}
		// Same percentage scale with a base of 24sp, so 100 gives 24sp.
		textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 24) / 100);
		// Style 1 switches to a white background, black text and the white button style.
		if (gv.getStyle_light() == 1) {
			((LinearLayout) findViewById(R.id.LL_NewMessage))
					.setBackgroundResource(R.drawable.background_white);
			textMessage.setTextColor(Color.BLACK);
			TextView textAnswer = (TextView) findViewById(R.id.textAnswer);
			textAnswer.setTextColor(Color.BLACK);
			btn_send.setBackgroundResource(R.drawable.button_style_w);
			btn_send.setTextColor(Color.BLACK);
		}

		handelr = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				play_sound();
			}
		};
		// The same ten-second cycle. It re-checks active after the sleep, so nothing plays once
		// the screen has closed.
		timer = new Thread(new Runnable() {
			public void run() {
				while (active) {
					try {
						TimeUnit.SECONDS.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (active) {
						handelr.sendEmptyMessage(0);
					}
				}
			}
		});
		timer.start();
		// One button serves both roles. It reads as send while text exists and as close when the
		// field is empty, and btnCloseClick sends only non-empty text.
		editAnswer.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (editAnswer.getText().toString().length() > 0) {

					btn_send.setText(getResources().getString(
							R.string.btn_send_answer));
				} else if (editAnswer.getText().toString().length() == 0) {
					btn_send.setText(getResources().getString(
							R.string.btn_close_dialog));
				}
			}
		});
	}

	/**
	 * The custom file is preferred. The fallback is the third entry of the sound list, used only
	 * when the list has more than four entries; otherwise nothing plays.
	 */
	protected void play_sound() {
		if (soundID1.exists()) {
			Uri mp3Uri = Uri.fromFile(soundID1);
			if (mp != null) {
				// Останавливаем текущий звук
				if (mp.isPlaying()) {
					mp.stop();
				}
			}
			if (mp != null) {
				mp.release();
				mp = null;
			}
			// The previous player is released first, so replays do not stack up.
			mp = MediaPlayer.create(this, mp3Uri);
			mp.start();
		} else {
			if (mp != null) {
				// Останавливаем текущий звук
				if (mp.isPlaying()) {
					mp.stop();
				}
			}
			if (mp != null) {
				mp.release();
				mp = null;
			}
			if (gv.getSound_list().size() > 4) {
				mp = MediaPlayer.create(this, gv.getSound_list().get(2).intValue());
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						System.out.println("Sound FINISH");
					}
				});
				mp.start();
			}
		}
	}

	/**
	 * Back stops the reminder loop and closes the screen without sending a reply. Every other key
	 * goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			active = false;
			timer = null;
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * The reply is form-encoded as UTF-8, so "on my way" becomes "on+my+way". An empty reply stays
	 * empty and queues nothing, and the message id is reset to "0" in either case.
	 */
	public void btnCloseClick(View v) {
		EditText editAnswer = (EditText) findViewById(R.id.editAnswer);
		String text = editAnswer.getText().toString();
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (text.length() > 0) {
			gv.setURL_message("&set_message=1&id_msg=" + gv.getId_msg()
					+ "&text=" + text);
		}
		gv.setId_msg("0");
		// Hides the keyboard before the window closes.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editAnswer.getWindowToken(), 0);
		active = false;
		timer = null;
		finish();
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(),
				NewMessageActivity.class);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends the reminder loop however the screen is destroyed.
		super.onDestroy();
		active = false;
	}

}
