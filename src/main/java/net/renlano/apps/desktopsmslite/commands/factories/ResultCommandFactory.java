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

/**
 * Builds result serializers. Each key is the matching request key with a "result." prefix, and
 * each call returns a new instance.
 */
public class ResultCommandFactory implements ObjectCreator
{
	@Override
	public Serializer create(String key)
	{
		// A null key throws NullPointerException; an unknown key falls through to null.
		switch (key)
		{
			case "result.conversations-update-request.dsms.cmd.icl":
				return new ConversationsUpdateResult();
			case "result.conversation-messages-update-request.dsms.cmd.icl":
				return new ConversationMessagesUpdateResult();
			case "result.sendsms.dsms.cmd.icl":
				return new SendSmsResult();
			case "result.call-log-update-request.dsms.cmd.icl":
				return new CallLogUpdateResultCommand();
			case "result.search-contacts-request.dsms.cmd.icl":
				return new SearchContactsResult();
			case "result.search-contactgroups-request.dsms.cmd.icl":
				return new SearchContactGroupsResult();
			case "result.search-contactgroupmembers-request.dsms.cmd.icl":
				return new SearchContactGroupMembersResult();
		}
		return null;
	}

}
