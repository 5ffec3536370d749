/*
 * Supplies the current wall-clock time as a SQL Timestamp for stamping rows.
 */
package br.com.seltebex.utils.tratamento;

import java.sql.Timestamp;

public final class TrataData {

    /**
     * Only static helpers, so no instances.
     */
    private TrataData() {}

    public static Timestamp getAgoraTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }
}
