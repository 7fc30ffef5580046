/*
 * Output command store; adds nothing to the generic repository operations.
 */
package app.data.repository;

import app.model.OutputCommand;

public interface OutputCommandRepository extends Repository<OutputCommand> {
}
