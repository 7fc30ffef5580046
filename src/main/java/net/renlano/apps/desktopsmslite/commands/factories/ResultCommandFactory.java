/*
 * Builds an empty result object for a result name read from a message, so that its fields can then
 * be filled from the incoming data. It holds no state and needs no service, so one instance can
 * serve every lookup.
 */
package net.renlano.apps.desktopsmslite.commands.factories;

import app.settings.Serializer;
import app.icl.creator.ObjectCreator;
import net.renlano.apps.desktopsmslite.command.CallLogUpdateResultCommand;
import net.renlano.apps.desktopsmslite.command.ConversationMessagesUpdateResult;
import net.renlano.apps.desktopsmslite.command.ConversationsUpdateResult;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupMembersResult;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupsResult;
import net.renlano.apps.desktopsmslite.command.SearchContactsResult;
import net.renlano.apps.desktopsmslite.command.SendSmsResult;

public class ResultCommandFactory implements ObjectCreator
{
	@Override
	public Serializer create(String key)
	{
		// Names are matched exactly and case-sensitively; an unknown name yields null below, and a
		// null name throws NullPointerException from the String switch.
		switch (key)
		{
			case ConversationsUpdateResult.RESULT_NAME:
				return new ConversationsUpdateResult();
			case ConversationMessagesUpdateResult.RESULT_NAME:
				return new ConversationMessagesUpdateResult();
			case SendSmsResult.RESULT_NAME:
				return new SendSmsResult();
			case CallLogUpdateResultCommand.RESULT_COMMAND_NAME:
				return new CallLogUpdateResultCommand();
			case SearchContactsResult.RESULT_NAME:
				return new SearchContactsResult();
			case SearchContactGroupsResult.RESULT_NAME:
				return new SearchContactGroupsResult();
			case SearchContactGroupMembersResult.RESULT_NAME:
				return new SearchContactGroupMembersResult();
		}
		return null;
	}

}
