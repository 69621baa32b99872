/*
 * Checked exception for metamodel parse failures, tagged with a package name and a file name. It
 * holds either one error string or a map of per-path errors, depending on which constructor was
 * used. getErrors returns whichever form is set, and toString joins the set parts line by line.
 */
package com.huawei.dsoe.metamodel;

import java.util.HashMap;
import java.util.Map;

public class MetaModelParseException extends Exception {

    private static final long serialVersionUID = -6940828641119380418L;
    private final String packageName;
    private final String filename;

    private String errorString;
    private Map<String, String> jsonPathErrors;

    public MetaModelParseException(String packageName, String filename, String errorDetail) {
        super(errorDetail);
        this.packageName = packageName;
        this.filename = filename;
        this.errorString = errorDetail;
    }

    public MetaModelParseException(String packageName, String filename, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.packageName = packageName;
        this.filename = filename;
        this.errorString = errorDetail;
    }

    /**
     * Passes no message to the superclass and leaves errorString null, so getMessage returns null
     * for this form.
     */
    public MetaModelParseException(String packageName, String filename, Map<String, String> errors) {
        this.packageName = packageName;
        this.filename = filename;
        this.jsonPathErrors = errors;
    }

    /**
     * Picks the first form available: the path error map; else a one-entry map from filename to
     * errorString; else the bare errorString. Example: filename "a.yaml" with detail "bad key"
     * gives {a.yaml=bad key}.
     */
    public Object getErrors() {
        if (jsonPathErrors != null) {
            return jsonPathErrors;
        }
        if (filename != null) {
            Map<String, String> err = new HashMap<>();
            err.put(filename, this.errorString);
            return err;
        }
        return errorString;
    }

    /**
     * The package name always comes first, printed as "null" when unset; each later part is added
     * only when it is set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(packageName).append('\n');
        if (filename != null) {
            sb.append(filename).append('\n');
        }
        if (errorString != null) {
            sb.append(errorString).append('\n');
        }

        if (jsonPathErrors != null) {
            sb.append(jsonPathErrors);
        }
        return sb.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getErrorString() {
        return this.errorString;
    }
}
