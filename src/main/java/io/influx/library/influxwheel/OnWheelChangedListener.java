/*
 * Callback that receives a wheel together with its old and new int values.
 */
package io.influx.library.influxwheel;

public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);

}
