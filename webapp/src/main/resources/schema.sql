-- Schema of the web app's H2 database, run at each connection (INIT in jetty-env.xml): keep it idempotent.

-- logging: log rows written by log4j's JDBCAppender (log4j.properties)
CREATE TABLE IF NOT EXISTS TBL_LOG (CLASS VARCHAR(255), LEVEL VARCHAR(10), MESSAGE VARCHAR);
