package com.beltatia.platform.services.reference;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.utilities.filestorage.FileStorageFailure;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorageFailure;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface Reference {
    void echo(String name, Function1 callback);

    void flushEchoes();

    boolean[] getBoolArray();

    boolean getBoolValue();

    double[] getDoubleArray();

    double getDoubleValue();

    String getFixedString();

    float[] getFloatArray();

    float getFloatValue();

    int[] getIntArray();

    int getIntValue();

    long[] getLongArray();

    long getLongValue();

    int getMutableValue();

    String getRandomString();

    ReferenceRecord getRecord();

    List<String> getStringArray();

    String getStringValue();

    String getTenantId();

    Event<Integer> getValueChanged();

    boolean hasStoredState();

    Outcome<Unit, KeyValueStorageFailure> increaseMutableValue();

    Outcome<Unit, FileStorageFailure> initialize();

    Outcome<ReferenceRecord, FileStorageFailure> regenerateRecord();

    void setBool(boolean value);

    void setBoolArray(boolean[] values);

    void setDouble(double value);

    void setDoubleArray(double[] values);

    void setFloat(float value);

    void setFloatArray(float[] values);

    void setInt(int value);

    void setIntArray(int[] values);

    void setLong(long value);

    void setLongArray(long[] values);

    void setString(String value);

    void setStringArray(List<String> values);

    Outcome<Unit, FileStorageFailure> clear();
}
