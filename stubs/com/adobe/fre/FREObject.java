/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which is not served by any registry. */
package com.adobe.fre;

/** An ActionScript value: a String, an int or a Boolean. */
public class FREObject {
    private final Object value;

    /**
     * Only String, int and boolean values can be wrapped here; the AIR class also has
     * newObject(double) and getAsDouble, which this stub lacks.
     */
    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof String)) {
            throw new FRETypeMismatchException("not a String: " + value);
        }
        return (String) value;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new FRETypeMismatchException("not an int: " + value);
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Boolean)) {
            throw new FRETypeMismatchException("not a Boolean: " + value);
        }
        return (Boolean) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
