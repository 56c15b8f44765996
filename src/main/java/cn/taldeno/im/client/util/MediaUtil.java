/*
 * A lazily created singleton that owns one MediaPlayer for voice clips. It remembers the current
 * path and listener, so a new play or stop first tells the previous listener it has finished. It
 * also estimates an AMR file's duration by walking its frame headers.
 */
package cn.taldeno.im.client.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaUtil {
	private static MediaUtil instance = null;
	private MediaPlayer mp = null;
	private String mPath;
	private OnCompletionListener old;

	private MediaUtil() {
		super();
		mp = new MediaPlayer();
	}
	
	public static MediaUtil getInstance() {
		if (instance == null) {
			instance = new MediaUtil();
		}
		return instance;
	}

	// 获取amr文件的时间
	public long getDuration(String file) {
		// Stays -1 if the file cannot be opened or a read throws.
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		RandomAccessFile randomAccessFile = null;
		File sourceFile = new File(file);
		try {
			randomAccessFile = new RandomAccessFile(sourceFile, "r");
			long length = sourceFile.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int frameCount = 0;// 初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];// 初始数据值
			while (pos < length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// A short read ends the walk with a size-based estimate instead, e.g. length
					// 6506 gives (6506-6)/650 = 10.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					return duration;
				}
				// Bits 3 to 6 of each header byte index packedSize, and the walk skips that many
				// bytes plus the header. For example, 0x3C gives index 7, which advances by 31+1 =
				// 32.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}

			// 帧数*20
			duration = frameCount * 20;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return duration;
	}
	
	public void playVoice(String path, OnCompletionListener ocl) {
		try {
			// When a clip is playing, its listener is told it is done. Calling again with the same
			// path then works as a stop toggle and does not restart.
			if (mp.isPlaying()) {
				if (old != null) {
					old.onCompletion(mp);
				}
				mp.stop();
				if (!TextUtils.isEmpty(mPath) && mPath.equals(path)) {
					return;
				}
			}
			mPath = path;
			// Reset returns the player to its idle state, so setDataSource is accepted after an
			// earlier stop or playback.
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			mp.start();
			old = ocl;
			mp.setOnCompletionListener(ocl);
		} catch (Exception e) {
			e.printStackTrace();	
			// On failure the caller's listener is still called, so the caller learns that playback
			// ended. The old listener is left unchanged.
			if (ocl != null) {
				ocl.onCompletion(mp);
			}
		}

	}
	
	/**
	 * Does nothing unless a clip is playing; otherwise it notifies the last listener before
	 * stopping.
	 */
	public void stopPlay() {
		if (mp.isPlaying()) {
			if (old != null) {
				old.onCompletion(mp);
			}
			mp.stop();
		}
	}

}
