// SKELETON
package com.esri.sds.core;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class UnsupportedUriException extends Exception {
    public UnsupportedUriException() { }
    public UnsupportedUriException(String m) { super(m); }
}
