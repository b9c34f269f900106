package com.simple.database.async;

/**
 * Helper class for database operations with no return result.
 *
 */
public abstract class DbVoidTask extends DbTask<Void> {
}
