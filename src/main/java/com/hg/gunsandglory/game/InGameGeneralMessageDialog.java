/*
 * Fills the general message layout through three setUpDialog overloads: text and portrait, text
 * with portrait and headline, or portrait alone. Only the text-and-portrait overload also plays a
 * voice clip chosen by the portrait resource. Each view lookup is skipped when the layout lacks
 * that id.
 */
package com.hg.gunsandglory.game;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.gunsandglory.R;

public class InGameGeneralMessageDialog extends CustomDialog {

	public InGameGeneralMessageDialog(Context context, int theme, int id,
			String okMethod, String cancelMethod) {
		super(context, theme, id, okMethod, cancelMethod);
	}
	
	public void setUpDialog(int textID, int portraitID) {
		TextView tv = (TextView) findViewById(R.id.dialog_general_message_text);
		if (tv != null) {
			tv.setText(textID);
		}
		
		ImageView iv = (ImageView) findViewById(R.id.dialog_portrait);
		if (iv != null) {
			iv.setBackgroundResource(portraitID);
		}
		
		// A portrait not listed here plays no sound.
		switch(portraitID) {
		case R.drawable.portrait_sheriff:
			Sound.playSound(R.raw.sound_sheriff);
			break;
		case R.drawable.portrait_mexican:
			Sound.playSound(R.raw.sound_mexican_arriba);
			break;
		case R.drawable.portrait_indian:
			Sound.playSound(R.raw.sound_indian_hugh);
			break;
		case R.drawable.portrait_gunslinger:
			Sound.playSound(R.raw.sound_desperado_yihaa);
			break;
		case R.drawable.portrait_gambler:
			// Characters with two clips choose between them with even odds on each call.
			if (Math.random() < 0.5) Sound.playSound(R.raw.sound_gambler_1);
			else Sound.playSound(R.raw.sound_gambler_2);		
			break;
		case R.drawable.portrait_deserter:
			Sound.playSound(R.raw.sound_deserter_yes_sir);
			break;
		case R.drawable.portrait_doc:
			if (Math.random() < 0.5) Sound.playSound(R.raw.sound_doc_1);
			else Sound.playSound(R.raw.sound_doc_2);
			break;
		case R.drawable.portrait_settlers:
			Sound.playSound(R.raw.sound_siedler);
			break;
		case R.drawable.portrait_pyromaniac:
			if (Math.random() < 0.5) Sound.playSound(R.raw.sound_pyromaniac_1);
			else Sound.playSound(R.raw.sound_pyromaniac_2);
			break;
		case R.drawable.portrait_salesman:
			if (Math.random() < 0.5) Sound.playSound(R.raw.sound_snakeoilsalesman_1);
			else Sound.playSound(R.raw.sound_snakeoilsalesman_2);
			break;
		case R.drawable.portrait_pedro:
			Sound.playSound(R.raw.sound_pedro);
			break;
		case R.drawable.oregon_dakota_portrait_boss:
			Sound.playSound(R.raw.sound_cattle_baron);
			break;
		case R.drawable.oregon_dakota_portrait_geezer:
			Sound.playSound(R.raw.sound_grandpa_coughing);
			break;
		case R.drawable.oregon_dakota_portrait_calamity:
			Sound.playSound(R.raw.sound_sniper_laughing);
			break;
		case R.drawable.oregon_dakota_portrait_dynamite:
			Sound.playSound(R.raw.sound_remote_dynamite);
			break;
		}
	}
	
	/**
	 * Unlike the two-argument version, this plays no voice clip, so callers play their own sound
	 * if needed.
	 */
	public void setUpDialog(int textID, int portraitID, int headlineID) {
		TextView tv = (TextView) findViewById(R.id.dialog_general_message_headline);
		if (tv != null) {
			tv.setText(headlineID);
		}
		tv = (TextView) findViewById(R.id.dialog_general_message_text);
		if (tv != null) {
			tv.setText(textID);
		}
		
		ImageView iv = (ImageView) findViewById(R.id.dialog_portrait);
		if (iv != null) {
			iv.setBackgroundResource(portraitID);
		}
	}
	
	/**
	 * Only swaps the portrait background; text and sound are untouched.
	 */
	public void setUpDialog(int portraitID) {
		ImageView iv = (ImageView) findViewById(R.id.dialog_portrait);
		if (iv != null) {
			iv.setBackgroundResource(portraitID);
		}
	}
}
