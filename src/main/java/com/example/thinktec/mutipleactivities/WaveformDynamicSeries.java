/*
 * Adapts one buffer of a shared WaveformDataSource to the androidplot XYSeries interface, so a
 * plot reads its size and points straight from the source through the selector fixed at
 * construction; the source's rules on selector and index apply unchanged.
 */
package com.example.thinktec.mutipleactivities;

import com.androidplot.xy.XYSeries;

class WaveformDynamicSeries implements XYSeries{

    private WaveformDataSource dataSource;
    private int waveformSelect;
    private String title;

    WaveformDynamicSeries(WaveformDataSource dataSource, String title, int waveformSelect) {
        this.dataSource = dataSource;
        this.title = title;
        this.waveformSelect = waveformSelect;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        return dataSource.getItemCount(waveformSelect);
    }

    @Override
    public Number getX(int index) {
        return dataSource.getX(index, waveformSelect);
    }

    @Override
    public Number getY(int index) {
        return dataSource.getY(index, waveformSelect);
    }
}
