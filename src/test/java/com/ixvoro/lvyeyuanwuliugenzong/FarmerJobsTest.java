package com.ixvoro.lvyeyuanwuliugenzong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class FarmerJobsTest extends AppHarness {

    @Test
    public void explore() {
        MainActivity main = login();
        click(main, R.id.fram3);
        settle();
        waitUntil(() -> ((EditText) main.findViewById(R.id.et_xzlss)).getText().length() > 0);
        System.out.println("SCREEN1\n" + screen(main));
        type(main, R.id.et_rcdj_phone, "13512340001");
        settle();
        System.out.println("SCREEN2\n" + screen(main));
    }
}
