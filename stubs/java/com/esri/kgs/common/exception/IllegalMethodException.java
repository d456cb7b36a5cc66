// SKELETON
package com.esri.kgs.common.exception;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class IllegalMethodException extends Exception {
    public IllegalMethodException() { }
    public IllegalMethodException(String m) { super(m); }
}
