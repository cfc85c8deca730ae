// Stand-in, not the real thing: a JDBC driver for "jdbc:standin:" URLs, part of the Oracle
// database stand-in in stubs/ (see README). It hands every call on to the PostgreSQL driver and
// makes two Oracle habits of the DAOs work there: NAME.NEXTVAL in SQL text becomes
// nextval('NAME'), and an oracle.sql.DATE parameter, or a java.sql.Date one given to setDate, is
// bound as the timestamp of its instant, time of day kept, as Oracle's driver binds a DATE.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class StandinDriver implements Driver {
    private static final String PREFIX = "jdbc:standin:";
    private static final Pattern NEXTVAL = Pattern.compile("(\\w+)\\.NEXTVAL\\b", Pattern.CASE_INSENSITIVE);

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? wrap(DriverManager.getConnection(postgresUrl(url), info), Connection.class) : null;
    }

    // Proxy over the connection and the statements it returns
    private static <T> T wrap(Object target, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(StandinDriver.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String sql
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"))) {
                args[0] = NEXTVAL.matcher(sql).replaceAll("nextval('$1')");
            }
            if (name.equals("setObject") && args[1] instanceof oracle.sql.DATE date) {
                ((PreparedStatement) target).setTimestamp((Integer) args[0], date.timestampValue());
                return null;
            }
            if (name.equals("setDate") && args.length == 2 && args[0] instanceof Integer index && args[1] instanceof java.sql.Date date) {
                ((PreparedStatement) target).setTimestamp(index, new java.sql.Timestamp(date.getTime()));
                return null;
            }
            try {
                Object result = method.invoke(target, args);
                return Statement.class.isAssignableFrom(method.getReturnType()) && result != null
                        ? wrap(result, method.getReturnType()) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    private static String postgresUrl(String url) {
        return "jdbc:" + url.substring(PREFIX.length());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return DriverManager.getDriver(postgresUrl(url)).getPropertyInfo(postgresUrl(url), info);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
