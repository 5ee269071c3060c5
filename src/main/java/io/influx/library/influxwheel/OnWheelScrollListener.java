/*
 * Callback pair invoked with a wheel when its scrolling starts and finishes.
 */
package io.influx.library.influxwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);

}
