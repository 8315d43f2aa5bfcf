/*
 * Holds two waveform byte buffers of 4096 and 1024 samples and serves them as plot points. setData
 * copies bytes into the buffer picked by the selector, and getItemCount, getX and getY read it
 * back with the index as x and the byte as an unsigned y. run, meant for its own thread, notifies
 * observers every 100 ms until stopThread. Selector 1 means the large buffer and 2 the small one;
 * the getters throw on any other selector, while setData ignores it.
 */
package com.example.thinktec.mutipleactivities;

import java.util.Observable;
import java.util.Observer;

class WaveformDataSource implements Runnable{

    private static final int WAVEFORM_SIZE = 1024 * 4;
    private byte[] waveform1data = new byte[WAVEFORM_SIZE];
    private byte[] waveform2data = new byte[WAVEFORM_SIZE / 4];
    /**
     * Volatile so that a stopThread call from another thread is seen by the loop; run sets it true
     * itself, so only a loop already started can be stopped.
     */
    private volatile boolean keepRunning = false;
    private WaveformDataSource.MyObservable notifier;

    WaveformDataSource() {
        notifier = new WaveformDataSource.MyObservable();
    }

    void stopThread() {
        keepRunning = false;
    }

    @Override
    public void run() {
        try {
            keepRunning = true;
            while(keepRunning) {
                // The flag is checked only between sleeps, so a stop can take up to 100 ms to end
                // the loop, while an interrupt ends it at once.
                Thread.sleep(100);
                notifier.notifyObservers();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    int getItemCount(int waveformSelect) {
        int count = 0;
        switch (waveformSelect){
            case 1:
                count = WAVEFORM_SIZE;
                break;
            case 2:
                count = WAVEFORM_SIZE / 4;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return count;

    }

    Number getX(int index, int waveformSelect) {
        Number number = 0;
        switch (waveformSelect){
            case 1:
                if(index >= WAVEFORM_SIZE) {
                    throw new IllegalArgumentException();
                }
                number = index;
                break;
            case 2:
                if (index >= WAVEFORM_SIZE / 4) {
                    throw new IllegalArgumentException();
                }
                number = index;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return number;
    }

    Number getY(int index, int waveformSelect) {
        Number number = 0;

        switch(waveformSelect){
            case 1:
                if (index >= WAVEFORM_SIZE){
                    throw new IllegalArgumentException();
                }
                // Masking with 0xFF reads the byte as unsigned, e.g. a stored -1 becomes 255.
                number = waveform1data[index] & 0xFF;
                break;
            case 2:
                if (index >= WAVEFORM_SIZE / 4){
                    throw new IllegalArgumentException();
                }
                number = waveform2data[index] & 0xFF;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return number;
    }

    void addObserver(Observer observer) {
        notifier.addObserver(observer);
    }
    public void removeObserver(Observer observer) { notifier.deleteObserver(observer); }

    /**
     * len must fit both data and the target buffer, or arraycopy throws; bytes past len keep their
     * old values.
     */
    void setData(byte[] data,int len,int waveformSelect) {
        switch(waveformSelect){
            case 1:
                System.arraycopy(data, 0, waveform1data, 0, len);
                break;
            case 2:
                System.arraycopy(data, 0, waveform2data, 0, len);
                break;
        }
    }

    private class MyObservable extends Observable {
        @Override
        public void notifyObservers() {
            // Observable notifies only after setChanged, so marking first makes every tick reach
            // the observers.
            setChanged();
            super.notifyObservers();
        }
    }
}
