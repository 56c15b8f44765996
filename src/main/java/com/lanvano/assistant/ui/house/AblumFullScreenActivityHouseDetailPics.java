package com.lanvano.assistant.ui.house;

import android.os.Bundle;

import com.lanvano.assistant.model.HousePhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The house detail's pictures full screen: PicShowActivity fed with the paths of the photo beans
 * that the detail's header pager hands in.
 */
public class AblumFullScreenActivityHouseDetailPics extends PicShowActivity {

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// a screen rebuilt from this intent finds the paths already in place
		ArrayList<String> paths = new ArrayList<String>();
		for (Object photo : (List<?>) getIntent().getSerializableExtra(INTENT_PICS)) {
			paths.add(photo instanceof HousePhotoInfo ? ((HousePhotoInfo) photo).getPath() : (String) photo);
		}
		getIntent().putStringArrayListExtra(INTENT_PICS, paths);
		super.preparedCreate(savedInstanceState);
	}
}
