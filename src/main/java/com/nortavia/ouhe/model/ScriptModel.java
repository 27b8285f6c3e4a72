/*
 * Script data in public fields; female lists Frame entries, and because Frame is non-static,
 * creating one needs an enclosing ScriptModel instance.
 */
package com.nortavia.ouhe.model;

import java.util.List;

public class ScriptModel {

    public String male;
    public String narrator;
    public List<String> dialog;
    public List<Frame> female;

    public class Frame {
        public String index;
        public String male;
        public String female;
    }
}
