/*
 * Screen of six single-digit ScrollNumView wheels, found by the resource names rnv_1 to rnv_6. Two
 * buttons each give every wheel a new random digit that differs from its current one: one sets the
 * digit directly, and the other animates to it through scrollNum.
 */
package com.normevik.modulelock.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.normevik.modulebase.widget.ScrollNumView;
import com.normevik.modulelock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LockRandomActivity extends AppCompatActivity {
    private Context mContext;

    private Random mRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_random_key);
        mContext = this;
        // Seeded from the clock, so each launch gives a different sequence.
        mRandom = new Random(System.currentTimeMillis());

        Button btn_set = findViewById(R.id.btn_set);
        Button btn_random = findViewById(R.id.btn_random);
        List<ScrollNumView> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ScrollNumView scrollNumView = findViewById(getResources().getIdentifier("rnv_" + (i + 1), "id", getPackageName()));
            list.add(scrollNumView);
        }
        btn_set.setOnClickListener(v -> {
            for (int i = 0; i < list.size(); i++) {
                ScrollNumView scrollNumView = list.get(i);
                int newRandomNum = getRandomNumNetherOldNum(scrollNumView.getNum());
                scrollNumView.setNum(newRandomNum);
            }
        });
        btn_random.setOnClickListener(v -> {
            for (int i = 0; i < list.size(); i++) {
                ScrollNumView scrollNumView = list.get(i);
                int newRandomNum = getRandomNumNetherOldNum(scrollNumView.getNum());
                scrollNumView.scrollNum(newRandomNum, 0L);
            }
        });
    }

    /**
     * 获取不存在oldNum的随机值
     *
     * @param oldNum
     * @return 新的随机值
     */
    private int getRandomNumNetherOldNum(int oldNum) {
        int newRandomNum;
        do {
            // Redraws from 0–9 until the value differs from oldNum. For example, with oldNum 4 a
            // draw of 4 is rejected and a draw of 7 is returned. An oldNum outside 0–9 never
            // matches, so the first draw is kept.
            newRandomNum = mRandom.nextInt(10);
        } while (newRandomNum == oldNum);
        return newRandomNum;
    }
}
