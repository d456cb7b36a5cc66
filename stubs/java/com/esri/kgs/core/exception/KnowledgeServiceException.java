// SKELETON
package com.esri.kgs.core.exception;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class KnowledgeServiceException extends Exception {
    public KnowledgeServiceException() { }
    public KnowledgeServiceException(String m) { super(m); }
}
