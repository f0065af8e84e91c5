// Stands in for the phone's Nokia UI API: a tone player that makes no sound but keeps its state.
package com.nokia.mid.sound;

public class Sound {
	private static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = SOUND_STOPPED;
	}

	public void play(int loops) {
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
