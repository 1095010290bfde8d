/*
 * Stand-in for the Torque app's service, which is another program: it answers getVersion with the
 * version given to it and readValues with the values given to it for each field (0 for a field it
 * has no value for).
 */
package org.soltetec.plugin.remote;

import java.util.HashMap;
import java.util.Map;

public final class TorqueService extends TorqueServiceStub {

  public final Map<String, Float> values = new HashMap<String, Float>();

  private final int version;

  public TorqueService(int version) {
    this.version = version;
  }

  @Override
  public int getVersion() {
    return version;
  }

  @Override
  public float[] readValues(String[] fields) {
    float[] result = new float[fields.length];
    for (int i = 0; i < fields.length; i++) {
      Float value = values.get(fields[i]);
      result[i] = value == null ? 0f : value;
    }
    return result;
  }
}
