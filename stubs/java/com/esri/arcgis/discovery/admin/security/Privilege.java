// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public enum Privilege {
    ADMINISTER, PUBLISH;
}
