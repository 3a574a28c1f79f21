/*
 * Loads raw sound resources into one SoundPool under index numbers the caller picks, then plays
 * them scaled by the current media volume; addSound must be called for an index before playSound
 * uses it.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds loaded from raw resources under the caller's own numbers, played at the media volume.
 */
public class SoundManager {
	private final Context mContext;
	private final SoundPool mSoundPool;
	private final SparseIntArray mSounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public SoundManager(Context context) {
		mContext = context;
		// Up to four sounds can play at once, on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void addSound(int index, int soundResId) {
		// mSounds maps the caller's index to the pool's sound id; adding the same index again
		// replaces the earlier id.
		mSounds.put(index, mSoundPool.load(mContext, soundResId, 1));
	}

	public void playSound(int index) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Casting before dividing keeps the fraction: volume 5 of max 15 gives about 0.33, where
		// integer division would give 0.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Priority 1, no loop, normal playback rate.
		mSoundPool.play(mSounds.get(index), volume, volume, 1, 0, 1f);
	}
}
