/*
 * Shows the contents of /proc/meminfo as a list of name/value rows. onActivityCreated reads the
 * whole file as text through readMemInfo, splits it into lines and removes every space. It then
 * splits each line on the colon and inflates one row per well-formed line into the memoryLayout
 * container, replacing what it held. Values ending in kB are converted to bytes and printed with
 * Formatter, and anything that can't be parsed is shown as raw text.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.pro.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MemoryInfoFragment extends Fragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.memory);
        String memInfo = readMemInfo();
        // An empty result means the read failed or the file was empty; the layout's existing
        // children are then left as they are.
        if (StringUtils.isEmpty(memInfo)) {
            return;
        }
        LinearLayout memoryLayout = (LinearLayout) getActivity().findViewById(R.id.memoryLayout);
        memoryLayout.removeAllViews();
        StringTokenizer str = new StringTokenizer(memInfo, "\n");
        while (str.hasMoreTokens()) {
            String value = str.nextToken();
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            // Example: MemTotal followed by a colon, spaces and 2048 kB becomes MemTotal:2048kB,
            // which splits into MemTotal and 2048kB.
            value = value.replaceAll(" ", "");
            String[] arr = value.split(":");
            // Lines with no colon or with more than one colon are skipped.
            if (arr == null || arr.length != 2) {
                continue;
            }
            View v = getActivity().getLayoutInflater().inflate(R.layout.menorytextlayout, null);
            TextView memName = (TextView) v.findViewById(R.id.memName);
            TextView memValue = (TextView) v.findViewById(R.id.memValue);
            memName.setText(arr[0]);
            String memSyte = arr[1].toLowerCase();
            long number = 0;
            try {
                // The value 2048kb parses to 2048, which times 1024 is 2097152 bytes. parseInt
                // limits the number to the int range, and larger or non-numeric values throw and
                // fall back to the raw text in the catch.
                if (memSyte.endsWith("kb")) {
                    memSyte = memSyte.replace("kb", "");
                    number = Integer.parseInt(memSyte) * 1024L;
                    memValue.setText(Formatter.formatFileSize(getActivity(), number));
                } else if (memSyte.endsWith("b")) {
                    memSyte = memSyte.replace("b", "");
                    number = Integer.parseInt(memSyte);
                    memValue.setText(Formatter.formatFileSize(getActivity(), number));
                } else {
                    // Values without a kB or b suffix are shown unchanged.
                    memValue.setText(arr[1]);
                }
            } catch (Exception e) {
                memValue.setText(arr[1]);
            }
            memoryLayout.addView(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.memoryinfolayout, null);
        return view;
    }

    /**
     * Returns the whole file with a newline after each line, or an empty string if opening or
     * reading fails, because rlt is set only after the loop completes.
     */
    private static String readMemInfo() {
        InputStreamReader ir = null;
        String rlt = "";
        StringBuilder sb = new StringBuilder();
        try {
            ir = new InputStreamReader(new FileInputStream("/proc/meminfo"));
            BufferedReader br = new BufferedReader(ir);
            String in = br.readLine();
            while (in != null) {
                sb.append(in);
                sb.append("\n");
                in = br.readLine();
            }
            rlt = sb.toString();
            return rlt;
        } catch (Exception e) {
        } finally {
            if (ir != null) {
                try {
                    // The reader is closed in finally on both paths, and closing it also closes
                    // the underlying FileInputStream.
                    ir.close();
                } catch (Exception e) {
                }
            }
        }
        return rlt;
    }
}
