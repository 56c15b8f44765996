package cn.taldeno.core.view.wheel.widget;

import android.content.Context;
import android.widget.NumberPicker;

import cn.taldeno.core.view.wheel.widget.adapters.ArrayWheelAdapter;

/** 滚轮选择：上下滚动选一项 */
public class WheelView extends NumberPicker {
	private int count;

	public WheelView(Context context) {
		super(context);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		count = adapter.getItemsCount();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(count - 1, 0));
		if (count > 0) {
			String[] texts = new String[count];
			for (int i = 0; i < count; i++) {
				texts[i] = adapter.getItemText(i).toString();
			}
			setDisplayedValues(texts);
		}
		setValue(0);
	}

	/** The index of the item in the middle of the wheel; -1 when there is none. */
	public int getCurrentItem() {
		return count > 0 ? getValue() : -1;
	}
}
