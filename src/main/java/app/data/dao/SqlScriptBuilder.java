/*
 * Accumulates SQL statements into one script, making each end with a single semicolon and putting
 * each on its own line.
 */
package app.data.dao;

public class SqlScriptBuilder {

    private final StringBuilder statements;

    public SqlScriptBuilder() {
        statements = new StringBuilder();
    }

    public void addStatement(String sql) {

        sql = sql.trim();
        // Trimming first means "SELECT 1 ;  " already ends with ";" and is kept, while "SELECT 1"
        // becomes "SELECT 1;".
        if (sql.endsWith(";"))
            statements.append(sql);
        else
            statements.append(sql + ";");

        statements.append(System.getProperty("line.separator"));
    }

    public void addStatements(String[] statements) {
        for (String s : statements) {
            addStatement(s);
        }
    }

    /**
     * Splits the text back on the line separator, so a statement that itself contains the
     * separator comes back as several pieces, and an empty builder yields one empty string.
     */
    public String[] getStatements() {
        return statements.toString().split(System.getProperty("line.separator"));
    }

    @Override
    public String toString() {
        return statements.toString();
    }
}
