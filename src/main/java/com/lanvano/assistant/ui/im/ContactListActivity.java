/*
 * Shows the contact list screen: it loads the activity_contact_list layout, makes the header's
 * left button close the screen, and places a ContacterFragment in the container view. initView
 * depends on the layout from preparedCreate already being set, because its view lookup runs
 * against that layout.
 */
package com.lanvano.assistant.ui.im;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.im.client.dto.UserDto;

import com.lanvano.assistant.R;
import com.lanvano.assistant.ui.im.fragment.ContacterFragment;

import java.util.List;

/**
 * 通讯录
 *
 */
public class ContactListActivity extends BaseCommonActivity {
    private HeadNavigateView headView;
    private List<UserDto> checkDatas;


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_list);
    }

    @Override
    protected void initView() {
        headView = (HeadNavigateView) findViewById(R.id.head_view);
        headView.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ContacterFragment fragment = ContacterFragment.newInstance();
        // add puts the fragment into the container without removing anything already there, and
        // nothing happens until commit runs on the next line.
        ft.add(R.id.container, fragment);
        ft.commit();

    }
}
