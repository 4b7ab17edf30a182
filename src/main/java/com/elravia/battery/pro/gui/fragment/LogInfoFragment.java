/*
 * Shows a live statistics screen with line charts of battery temperature, battery voltage, CPU
 * frequency and load averages, plus used/total bars for RAM and two storage areas.
 * onActivityCreated looks up the views, seeds the series and draws a first sample through
 * refreshStats. refreshStats pulls fresh readings from the BatteryExec singleton and hands them to
 * updateCharts. updateCharts pushes each sample into a static history queue, rebuilds every graph
 * view from scratch and swaps it into its layout, then recomputes the RAM and storage figures. A
 * Handler posts updateTask 2000 ms after onResume, and onStop removes it. The battery receiver is
 * registered at the end of onActivityCreated and unregistered in onDestroy.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.StorageUtils;
import com.elravia.base.ui.GraphView;
import com.elravia.base.ui.GraphView.GraphViewData;
import com.elravia.base.ui.GraphView.GraphViewSeries;
import com.elravia.base.ui.GraphView.LegendAlign;
import com.elravia.base.ui.GraphView.Queue;
import com.elravia.base.ui.LineGraphView;
import com.elravia.base.ui.ProgressBarAnimation;
import com.elravia.battery.control.MemoryController;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;

/**
 * Implements OnClickListener so that taps on the memory and system panels route back to onClick.
 */
public class LogInfoFragment extends Fragment implements OnClickListener {
    private final String logTag = "LogInfoActivity";

    /**
     * The queues are static, so the sample history is shared by every instance in the process and
     * outlives a single fragment; leaving the screen and coming back continues the same curves.
     * cpuFreqQueue receives the temperature samples in updateCharts, while CPU frequency samples
     * go to cpuFreqSampleQueue.
     */
    public static Queue cpuFreqQueue = new Queue(20);
    public static Queue voltageQueue = new Queue(20);
    public static Queue cpuFreqSampleQueue = new Queue(20);
    public static Queue spareQueueD = new Queue(20);
    public static Queue spareQueueE = new Queue(20);
    public static Queue spareQueueF = new Queue(20);
    public static Queue spareQueueG = new Queue(20);
    public static Queue spareQueueH = new Queue(20);
    public static Queue spareQueueI = new Queue(20);
    public static Queue spareQueueJ = new Queue(20);
    public static Queue load1Queue = new Queue(20);
    public static Queue load5Queue = new Queue(20);
    public static Queue load15Queue = new Queue(20);

    /**
     * Built with a reference to this fragment. It is registered only at the end of
     * onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new LogInfoBatteryReceiver(this);
    private GraphViewSeries cpuFreqSeries;
    private GraphViewSeries load1Series;
    private GraphViewSeries load5Series;
    private GraphViewSeries load15Series;
    private GraphView cpuGraph;
    private GraphView tempGraph;
    private GraphViewSeries tempSeries;
    private GraphView voltageGraph;
    private GraphViewSeries voltageSeries;
    private GraphView loadGraph;

    private LinearLayout cpuLayout;
    private LinearLayout tempLayout;
    private LinearLayout voltageLayout;
    private LinearLayout loadLayout;
    private TextView tempText;
    private IntentFilter batteryFilter;
    /**
     * Read once in onActivityCreated and divided by 1000 for the CPU graph's fixed Y range on
     * every rebuild; both stay 0 until then.
     */
    private int maxCpuFreq = 0;
    private int minCpuFreq = 0;
    /**
     * Last /proc/stat counters, kept between passes so the next sample can be turned into
     * per-interval deltas; all start at 0.
     */
    private long prevCpuUser;
    private long prevCpuSystem;
    private long prevCpuIowait;
    private long prevCpuIrq;
    private long prevCpuSoftirq;
    private long prevCpuIdle;
    private int deltaUser;
    private int deltaSystem;
    private int deltaIowait;
    private int deltaIrq;
    private int deltaSoftirq;
    private int deltaIdle;
    private MemoryController memInfo;
    /**
     * Recomputed on every updateCharts pass and used both for the RAM bar maximum and as the
     * divisor of the RAM percentage.
     */
    private long totalRamBytes;
    private ProgressBar dataProgressBar;
    private ProgressBar ramProgressBar;
    private ProgressBar sdProgressBar;
    private TextView ramUnavailableText;
    private TextView ramTotalText;
    private TextView ramPercentText;
    private TextView sdUnavailableText;
    private TextView sdTotalText;
    private TextView sdPercentText;
    private TextView dataUnavailableText;
    private TextView dataTotalText;
    private TextView dataPercentText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.statistics);
        // Refreshes BatteryExec's cached CPU frequency info before getLastCpuinfoMaxFreq and
        // getLastCpuinfoMinFreq are read further down.
        BatteryExec.getInstance().cpufreqUpdateAll();
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // Views are looked up through the activity because by this callback the layout inflated in
        // onCreateView is attached. These lookups must run before refreshStats, which writes into
        // them.
        dataProgressBar = (ProgressBar) getActivity().findViewById(R.id.dataProgressBar);
        ImageView ramImage = (ImageView) getActivity().findViewById(R.id.ramImage);
        if (ramImage != null) {
            // A multiply color with zero RGB wipes the icon's own colors and the add color then
            // fills it, so the icon is drawn as a flat silhouette in the chart color for the
            // current displayMode; LightingColorFilter leaves alpha untouched.
            ramImage.setColorFilter(new LightingColorFilter(0xFF000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
        }
        ImageView dataImage = (ImageView) getActivity().findViewById(R.id.dataImage);
        if (dataImage != null) {
            dataImage.setColorFilter(new LightingColorFilter(0xFF000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
        }
        ImageView sdcardImage = (ImageView) getActivity().findViewById(R.id.sdcardImage);
        if (sdcardImage != null) {
            sdcardImage.setColorFilter(new LightingColorFilter(0xFF000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
        }
        dataUnavailableText = (TextView) getActivity().findViewById(R.id.dataUnavailableText);
        dataTotalText = (TextView) getActivity().findViewById(R.id.dataTotalText);
        dataPercentText = (TextView) getActivity().findViewById(R.id.dataPrecentText);
        ramProgressBar = (ProgressBar) getActivity().findViewById(R.id.ramProgressBar);
        ramUnavailableText = (TextView) getActivity().findViewById(R.id.ramUnavailableText);
        ramTotalText = (TextView) getActivity().findViewById(R.id.ramTotalText);
        ramPercentText = (TextView) getActivity().findViewById(R.id.ramPrecentText);
        sdProgressBar = (ProgressBar) getActivity().findViewById(R.id.sdcardProgressBar);
        sdUnavailableText = (TextView) getActivity().findViewById(R.id.sdUnavailableText);
        sdTotalText = (TextView) getActivity().findViewById(R.id.sdTotalText);
        sdPercentText = (TextView) getActivity().findViewById(R.id.sdPrecentText);
        maxCpuFreq = BatteryExec.getInstance().getLastCpuinfoMaxFreq();
        minCpuFreq = BatteryExec.getInstance().getLastCpuinfoMinFreq();
        // Each series starts with one seed point at x=1, so it is never empty before the first
        // real sample replaces its data.
        cpuFreqSeries = new GraphViewSeries("MHz", Integer.valueOf(0xFF009688),
                new GraphViewData[]{new GraphViewData(1, 100.0d)});
        tempSeries = new GraphViewSeries(getString(R.string.battery_temperature_units),
                Integer.valueOf(0xFF009688), new GraphViewData[]{new GraphViewData(1, 20.0d)});
        voltageSeries = new GraphViewSeries("mV", Integer.valueOf(0xFF009688),
                new GraphViewData[]{new GraphViewData(1, 1000.0d)});
        load1Series = new GraphViewSeries(getString(R.string.minute1), Integer.valueOf(0xFFF44336),
                new GraphViewData[]{new GraphViewData(1, 0.0d)});
        load5Series = new GraphViewSeries(getString(R.string.minute5), Integer.valueOf(0xFF2196F3),
                new GraphViewData[]{new GraphViewData(1, 0.0d)});
        load15Series = new GraphViewSeries(getString(R.string.minute15), Integer.valueOf(0xFF009688),
                new GraphViewData[]{new GraphViewData(1, 0.0d)});
        memInfo = new MemoryController(getActivity().getBaseContext());
        // The graphs built here carry only styling and bounds. updateCharts discards each one and
        // builds a fresh view with its series, so a styling change has to be made in both places.
        cpuGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.cpu));
        cpuGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        // Integer division: a max of 1512000 gives a top bound of 1512, matching the MHz series
        // label; the max comes first and the min second.
        cpuGraph.setManualYAxisBounds(maxCpuFreq / 1000, minCpuFreq / 1000);
        cpuGraph.setShowLegend(true);
        cpuGraph.setLegendAlign(LegendAlign.BOTTOM);
        cpuGraph.setLegendWidth(150.0F);
        cpuGraph.setScrollable(true);
        cpuGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        cpuGraph.setTextSize(12);
        cpuGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        cpuGraph.setTextColor(0xFF202020);
        cpuLayout = (LinearLayout) getActivity().findViewById(R.id.cpuLinearLayout);
        loadGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.cpu_load));
        loadGraph.setShowLegend(true);
        loadGraph.setTextSize(12);
        loadGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        loadGraph.setTextColor(0xFF202020);
        loadGraph.setLegendAlign(LegendAlign.BOTTOM);
        loadGraph.setLegendWidth(160.0F);
        loadGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        loadGraph.setManualYAxisBounds(24.0d, 0.0d);
        tempGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.temperature));
        tempGraph.setShowLegend(true);
        tempGraph.setTextSize(12);
        tempGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        tempGraph.setTextColor(0xFF202020);
        tempGraph.setLegendAlign(LegendAlign.BOTTOM);
        tempGraph.setLegendWidth(150.0F);
        tempGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        tempGraph.setManualYAxisBounds(68.0d, 10.0d);
        voltageGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.voltage));
        voltageGraph.setShowLegend(true);
        voltageGraph.setLegendAlign(LegendAlign.BOTTOM);
        voltageGraph.setLegendWidth(150.0F);
        voltageGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        voltageGraph.setTextSize(12);
        voltageGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        voltageGraph.setTextColor(0xFF202020);
        tempLayout = (LinearLayout) getActivity().findViewById(R.id.tempLinearLayout);
        tempText = (TextView) getActivity().findViewById(R.id.tempLinearText);
        voltageLayout = (LinearLayout) getActivity().findViewById(R.id.voltageLinearLayout);
        loadLayout = (LinearLayout) getActivity().findViewById(R.id.cpuLoadLinearLayout);
        voltageGraph.setManualYAxisBounds(6000.0d, 1000.0d);
        getActivity().findViewById(R.id.memoryLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.systemLayout).setOnClickListener(this);
        // Draws a first sample right away, so the charts and the progress bars that onResume
        // animates have values before the handler's first tick.
        refreshStats();
        try {
            // Registration comes last, after every view field is assigned; a failure is only
            // logged.
            getActivity().registerReceiver(batteryReceiver, batteryFilter);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.loginfolayout, null);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps on the system and memory panels open their detail fragments through
        // BatteryManagerActivity. The null checks skip the tap when the fragment is no longer
        // attached.
        switch (v.getId()) {
            case R.id.systemLayout:
                if (getActivity() != null) {
                    ((BatteryManagerActivity) getActivity()).showFragment(new SystemInfoFragment());
                }
                break;
            case R.id.memoryLayout:
                if (getActivity() != null) {
                    ((BatteryManagerActivity) getActivity()).showFragment(new MemoryInfoFragment());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onActivityCreated. Unregistering a receiver that was
            // never registered throws, and that exception is caught and logged here.
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }
    }

    /**
     * Pulls fresh readings into BatteryExec's cache and then reads back the last values. A
     * temperature of 0 is treated as no data, so the whole chart and memory update is skipped for
     * that tick.
     */
    final void refreshStats() {
        // Update scaling freq
        BatteryExec.getInstance().scalingCurFreq();
        BatteryExec.getInstance().batteryUpdate();
        int temperature = BatteryExec.getInstance().getLastBatteryTemperature();
        if (temperature != 0) {
            int freq = BatteryExec.getInstance().getLastScalingCurFreq();
            BatteryExec.getInstance().getLastPlugType();
            BatteryExec.getInstance().getLastBatteryLevel();
            BatteryExec.getInstance().getLastBatteryHealth();
            int voltage = BatteryExec.getInstance().getLastBatteryVoltage();
            BatteryExec.getInstance().getLastBatteryStatus();
            updateCharts(freq, voltage, temperature);
        }
    }

    final void updateCharts(int freq, int voltage, int temperature) {
        // Returns early once the fragment is detached or its activity is finishing, because
        // everything below needs the activity's context and views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Temperature arrives in tenths of a degree and is divided by ten. For example, 367 gives
        // the value 36.7.
        double temperatureDouble = temperature / 10.0d;
        // In tenths of a degree, 110 is 11.0. At or above it, a sample is recorded and the chart
        // is shown and rebuilt. Below it, both the title text and the chart are hidden and no
        // sample is recorded.
        if (temperature >= 110) {
            cpuFreqQueue.push(new GraphViewData(1, temperatureDouble));
            tempSeries.setGraphViewDatas(cpuFreqQueue.getResetXValueQueueData());
            // A new LineGraphView is built on each pass and removeAllViews clears the previous
            // one, so the layout only ever holds one graph.
            tempGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.temperature));
            tempGraph.setShowLegend(true);
            tempGraph.setTextSize(12);
            tempGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            tempGraph.setTextColor(0xFF202020);
            tempGraph.setLegendAlign(LegendAlign.BOTTOM);
            tempGraph.setLegendWidth(150.0f);
            tempGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
            tempGraph.setSeries(tempSeries);
            tempGraph.setVerticalLabels(null);
            tempGraph.setManualYAxisBounds(68.0d, 10.0d);
            tempText.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.VISIBLE);
            tempLayout.removeAllViews();
            tempLayout.addView(tempGraph);
        } else {
            tempText.setVisibility(View.GONE);
            tempLayout.setVisibility(View.GONE);
        }
        // Voltage has no threshold: every pass records a sample, and the chart's Y axis is fixed
        // to the range 1000 to 6000.
        voltageQueue.push(new GraphViewData(1, voltage));
        voltageSeries.setGraphViewDatas(voltageQueue.getResetXValueQueueData());
        voltageGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.voltage));
        voltageGraph.setShowLegend(true);
        voltageGraph.setLegendAlign(LegendAlign.BOTTOM);
        voltageGraph.setLegendWidth(150.0f);
        voltageGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        voltageGraph.setManualYAxisBounds(6000.0d, 1000.0d);
        voltageGraph.setTextSize(12);
        voltageGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        voltageGraph.setTextColor(0xFF202020);
        voltageGraph.setSeries(voltageSeries);
        voltageGraph.setVerticalLabels(null);
        voltageLayout.removeAllViews();
        voltageLayout.addView(voltageGraph);

        // Record cpu scaling freq
        BatteryExec.getInstance().scalingMaxFrequencies();
        int mscalingCurFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
        // The plotted frequency is capped at the scaling maximum. For a freq of 1800000 and a
        // maximum of 1500000 the point is 1500. With a maximum of 0 the raw freq is used, giving
        // 1800. When freq is within the maximum it is plotted as is. The division by 1000 is
        // integer division.
        if (freq > mscalingCurFreq || mscalingCurFreq <= 0) {
            if (mscalingCurFreq == 0) {
                cpuFreqSampleQueue.push(new GraphViewData(1, freq / 1000));
            } else {
                cpuFreqSampleQueue.push(new GraphViewData(1, mscalingCurFreq / 1000));
            }
        } else {
            cpuFreqSampleQueue.push(new GraphViewData(1, freq / 1000));
        }
        cpuFreqSeries.setGraphViewDatas(cpuFreqSampleQueue.getResetXValueQueueData());

        // Same styling as in onActivityCreated, with the Y range taken from the cached min and
        // max.
        cpuGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.cpu));
        cpuGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        cpuGraph.setManualYAxisBounds(maxCpuFreq / 1000, minCpuFreq / 1000);
        cpuGraph.setShowLegend(true);
        cpuGraph.setLegendAlign(LegendAlign.BOTTOM);
        cpuGraph.setLegendWidth(150.0f);
        cpuGraph.setScrollable(true);
        cpuGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        cpuGraph.setTextSize(12);
        cpuGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        cpuGraph.setTextColor(0xFF202020);
        cpuGraph.setSeries(cpuFreqSeries);
        cpuGraph.setVerticalLabels(null);
        cpuLayout.removeAllViews();
        cpuLayout.addView(cpuGraph);

        // Read CPU stats from proc
        if (BatteryExec.readProcFile("/proc/stat", CpuFreqManager.STAT_FORMAT, null, cpuStatValues, null)) {
            // Indices follow CpuFreqManager.STAT_FORMAT, and the user figure counts user plus nice time. On
            // the first pass after creation the prev fields are still 0, so every delta equals the
            // counter accumulated since boot.
            long sampleCpuUser = cpuStatValues[0] + cpuStatValues[1];
            long sampleCpuSystem = cpuStatValues[2];
            long sampleCpuIdle = cpuStatValues[3];
            long sampleCpuIowait = cpuStatValues[4];
            long sampleCpuIrq = cpuStatValues[5];
            long sampleCpuSoftirq = cpuStatValues[6];
            // Example: a user total of 5300 after a previous 5000 gives a deltaUser of 300. The
            // differences are narrowed to int.
            deltaUser = (int) (sampleCpuUser - prevCpuUser);
            deltaSystem = (int) (sampleCpuSystem - prevCpuSystem);
            deltaIowait = (int) (sampleCpuIowait - prevCpuIowait);
            deltaIrq = (int) (sampleCpuIrq - prevCpuIrq);
            deltaSoftirq = (int) (sampleCpuSoftirq - prevCpuSoftirq);
            deltaIdle = (int) (sampleCpuIdle - prevCpuIdle);
            if (debugLoad) {
                Log.e("Load", "Total U:" + cpuStatValues[0] + " N:" + cpuStatValues[1] + " S:" + cpuStatValues[2] + " I:"
                        + cpuStatValues[3] + " W:" + cpuStatValues[4] + " Q:" + cpuStatValues[5] + " O:" + cpuStatValues[6]);
                Log.e("Load", "Rel U:" + deltaUser + " S:" + deltaSystem + " I:" + deltaIdle + " Q:" + deltaIrq);
            }
            // The prev fields are updated only after the deltas are taken; updating them first
            // would make every delta zero.
            prevCpuUser = sampleCpuUser;
            prevCpuSystem = sampleCpuSystem;
            prevCpuIowait = sampleCpuIowait;
            prevCpuIrq = sampleCpuIrq;
            prevCpuSoftirq = sampleCpuSoftirq;
            prevCpuIdle = sampleCpuIdle;
        }

        // Read Load average from proc
        if (BatteryExec.readProcFile("/proc/loadavg", CpuFreqManager.LOAD_AVG_FORMAT, null, null, loadValues)) {
            float load1min = loadValues[0];
            float load5min = loadValues[1];
            float load15min = loadValues[2];

            load1Queue.push(new GraphViewData(1, load1min));
            load5Queue.push(new GraphViewData(1, load5min));
            load15Queue.push(new GraphViewData(1, load15min));

            load1Series.setGraphViewDatas(load1Queue.getResetXValueQueueData());
            // The load graph has a fixed range of 0 to 24 and carries three series, each added
            // once to the new view.
            loadGraph = new LineGraphView(getActivity().getBaseContext(), getString(R.string.cpu_load));
            loadGraph.setShowLegend(true);
            loadGraph.setManualYAxisBounds(24.0d, 0.0d);
            loadGraph.setTextSize(12);
            loadGraph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            loadGraph.setTextColor(0xFF202020);
            loadGraph.setLegendAlign(LegendAlign.BOTTOM);
            loadGraph.setLegendWidth(160.0f);
            loadGraph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
            loadGraph.addSeries(load1Series);
            load5Series.setGraphViewDatas(load5Queue.getResetXValueQueueData());
            loadGraph.addSeries(load5Series);
            load15Series.setGraphViewDatas(load15Queue.getResetXValueQueueData());
            loadGraph.addSeries(load15Series);
            loadGraph.setVerticalLabels(null);
            loadLayout.removeAllViews();
            loadLayout.addView(loadGraph);
        }
        // The value is multiplied by 1024 and used as the RAM total in bytes. Its kilobyte count
        // is the progress bar maximum, and the byte value is the divisor for the RAM percentage below.
        totalRamBytes = MemoryController.readMemTotal() * 1024L;
        ramProgressBar.setMax((int) (totalRamBytes / 1024L));
        try {
            long availSDTotal = StorageUtils.b();
            long totalSD = StorageUtils.a();
            int percent = 0;
            // A zero total yields 0% instead of dividing by zero. Example: a totalSD of 1000 and
            // an availSDTotal of 250 give (750*100)/1000 = 75.
            if (totalSD == 0) {
                percent = 0;
            } else {
                percent = (int) (((totalSD - availSDTotal) * 100) / totalSD);
            }
            sdPercentText.setText(new StringBuilder().append(percent).append("%"));
            sdProgressBar.setMax(100);
            sdUnavailableText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                    totalSD - availSDTotal));
            sdTotalText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                    totalSD));
            sdProgressBar.setProgress(percent);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
            sdPercentText.setText("0%");
            sdProgressBar.setMax(100);
            sdUnavailableText.setText("0%");
            sdProgressBar.setProgress(0);
        }
        try {
            long availDataTotal = StorageUtils.e();
            long totalData = StorageUtils.d();
            // A totalData of 0 makes this long division throw ArithmeticException, which the catch
            // below turns into a 0% display.
            int ddd = (int) (((totalData - availDataTotal) * 100) / totalData);
            dataPercentText.setText(new StringBuilder().append(ddd).append("%"));
            dataProgressBar.setMax(100);
            dataUnavailableText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                    totalData - availDataTotal));
            dataTotalText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                    totalData));
            dataProgressBar.setProgress(ddd);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
            dataPercentText.setText("0%");
            dataProgressBar.setMax(100);
            dataUnavailableText.setText("0%");
            dataProgressBar.setProgress(0);
        }

        // memInfo is refreshed on every pass before the available figure is read.
        memInfo.refreshMemoryInfo();
        long ramMem = memInfo.getAvailMem();
        // Used share of RAM. Example: a totalRamBytes of 2147483648 and a ramMem of 536870912 give
        // (1610612736*100)/2147483648 = 75, and the bar progress is 1572864 of a 2097152 maximum.
        int percent = (int) (((totalRamBytes - ramMem) * 100L) / totalRamBytes);
        ramPercentText.setText(new StringBuilder().append(percent).append("%"));
        // Progress is set in kilobytes, matching the kilobyte-based maximum set earlier, rather than the
        // percentage shown in the text.
        ramProgressBar.setProgress((int) ((totalRamBytes - ramMem) / 1024L));
        ramUnavailableText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                totalRamBytes - ramMem));
        ramTotalText.setText(Formatter.formatFileSize(getActivity().getBaseContext(),
                totalRamBytes));
    }

    @Override
    public void onResume() {
        // Start the periodic update
        super.onResume();
        // The first update tick comes 2000 ms after resuming, and onStop removes the pending post.
        handler.postDelayed(updateTask, 2000);
        // Each bar is replayed from 0 to its current progress over 1000 ms, and a bar at 0 gets no
        // animation. This relies on onActivityCreated having assigned the bar fields, which the
        // fragment lifecycle does before onResume.
        if (ramProgressBar.getProgress() > 0) {
            ramAnimation = new ProgressBarAnimation(ramProgressBar, 0, ramProgressBar.getProgress());
            ramAnimation.setDuration(1000);
            ramProgressBar.startAnimation(ramAnimation);
        }
        if (sdProgressBar.getProgress() > 0) {
            sdAnimation = new ProgressBarAnimation(sdProgressBar, 0, sdProgressBar.getProgress());
            sdAnimation.setDuration(1000);
            sdProgressBar.startAnimation(sdAnimation);
        }
        if (dataProgressBar.getProgress() > 0) {
            dataAnimation = new ProgressBarAnimation(dataProgressBar, 0, dataProgressBar.getProgress());
            dataAnimation.setDuration(1000);
            dataProgressBar.startAnimation(dataAnimation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(updateTask);
    }

    /**
     * Reused buffers for readProcFile: three load averages, and seven /proc/stat counters in
     * STAT_FORMAT order.
     */
    private final float[] loadValues = new float[3];
    private final long[] cpuStatValues = new long[7];
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * updateTask runs on that thread.
     */
    Handler handler = new Handler();
    Runnable updateTask = new LogInfoRefreshTask(this);

    /**
     * When true, updateCharts logs the raw and the per-interval /proc/stat counters under the tag
     * Load.
     */
    private boolean debugLoad = false;
    private ProgressBarAnimation ramAnimation = null;
    private ProgressBarAnimation sdAnimation = null;
    private ProgressBarAnimation dataAnimation = null;
}
