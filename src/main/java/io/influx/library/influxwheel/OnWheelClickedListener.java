/*
 * Callback that receives a wheel together with a clicked item index.
 */
package io.influx.library.influxwheel;

public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);

}
