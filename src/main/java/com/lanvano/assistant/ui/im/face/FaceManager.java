/*
 * Loads the face table from assets once per process and keeps it grouped. getInstance builds the
 * single instance on first call; the constructor reads the file line by line and files each valid
 * line under its group.
 */
package com.lanvano.assistant.ui.im.face;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;

import com.lanvano.assistant.ui.im.model.FaceDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情: assets/face/faces.txt 每行 "分组\t表情文字\t图片路径"(图片在assets下), 按分组读出
 */
public class FaceManager {

	private static FaceManager instance;

	/**
	 * Group name to its faces, in the order each group first appears in the file; faces keep file
	 * order within a group.
	 */
	private final Map<String, List<FaceDto>> faces = new LinkedHashMap<String, List<FaceDto>>();

	private FaceManager(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("face/faces.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split("\t");
				// Lines without exactly three tab-separated fields, blank ones included, are
				// skipped.
				if (item.length == 3) {
					if (!faces.containsKey(item[0])) {
						faces.put(item[0], new ArrayList<FaceDto>());
					}
					faces.get(item[0]).add(new FaceDto(item[1], item[2]));
				}
			}
			reader.close();
		} catch (Exception e) {
			// Any read error is logged and leaves whatever groups were read before it.
			CorePreferences.ERROR("face", e);
		}
	}

	/**
	 * Synchronized so only one instance is built; it keeps the application context, not the
	 * caller's.
	 */
	public static synchronized FaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new FaceManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The live map is returned, so a change by one caller is seen by every other user of the
	 * instance.
	 */
	public Map<String, List<FaceDto>> getFaces() {
		return faces;
	}
}
