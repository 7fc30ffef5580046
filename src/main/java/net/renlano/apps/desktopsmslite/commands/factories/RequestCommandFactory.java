package net.renlano.apps.desktopsmslite.commands.factories;

import app.settings.Serializer;
import app.icl.creator.ObjectCreator;
import net.renlano.apps.desktopsmslite.DesktopSmsService;
import net.renlano.apps.desktopsmslite.command.CallLogUpdateRequestCommand;
import net.renlano.apps.desktopsmslite.command.CallLogUpdateRequestDataCommand;
import net.renlano.apps.desktopsmslite.command.CallNumberCommand;
import net.renlano.apps.desktopsmslite.command.ConversationMessageUpdateDataCommand;
import net.renlano.apps.desktopsmslite.command.ConversationMessagesUpdateData;
import net.renlano.apps.desktopsmslite.command.ConversationMessagesUpdateRequest;
import net.renlano.apps.desktopsmslite.command.ConversationsUpdateData;
import net.renlano.apps.desktopsmslite.command.ConversationsUpdateRequest;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupMembersCommand;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupMembersData;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupsCommand;
import net.renlano.apps.desktopsmslite.command.SearchContactGroupsData;
import net.renlano.apps.desktopsmslite.command.SearchContactsCommand;
import net.renlano.apps.desktopsmslite.command.SearchContactsData;
import net.renlano.apps.desktopsmslite.command.SendSmsCommand;

/**
 * Maps request command keys to serializers. Each call returns a new instance, so commands never
 * share state through this factory.
 */
public class RequestCommandFactory implements ObjectCreator
{
	private final DesktopSmsService service;
	
	public RequestCommandFactory(DesktopSmsService service) 
	{
		// Only SendSmsCommand is built with the service; the other commands take no arguments.
		this.service = service;
	}

	@Override
	public Serializer create(String key) 
	{
		// Keys must match exactly, including case. A null key throws NullPointerException from the
		// string switch and never reaches the null return.
		switch (key)
		{
			case "conversations-update-request.dsms.cmd.icl":
					return new ConversationsUpdateRequest();
			case "conversations-update-request-data.dsms.data.cmd.icl":
					return new ConversationsUpdateData();
			case "conversation-message-online-update-data.dsms.data.cmd.icl":
					return new ConversationMessageUpdateDataCommand();
			case "conversation-messages-update-request.dsms.cmd.icl":
					return new ConversationMessagesUpdateRequest();
			case "conversation-messages-update-request-data.dsms.data.cmd.icl":
					return new ConversationMessagesUpdateData();
			case "call-number.dsms.cmd.icl":
					return new CallNumberCommand();
			case "sendsms.dsms.cmd.icl": 
					return new SendSmsCommand(service);
			case "call-log-update-request.dsms.cmd.icl":
					return new CallLogUpdateRequestCommand();
			case "call-log-update-request-data.dsms.data.cmd.icl":
					return new CallLogUpdateRequestDataCommand();
			case "search-contactgroups-request.dsms.cmd.icl":
					return new SearchContactGroupsCommand();
			case "search-contactgroups-request-data.dsms.data.cmd.icl":
					return new SearchContactGroupsData();
			case "search-contactgroupmembers-request-data.dsms.data.cmd.icl":
					return new SearchContactGroupMembersData();
			case "search-contactgroupmembers-request.dsms.cmd.icl":
					return new SearchContactGroupMembersCommand();
			case "search-contacts-request-data.dsms.data.cmd.icl":
					return new SearchContactsData();
			case "search-contacts-request.dsms.cmd.icl":
					return new SearchContactsCommand();
		}
		// Any unlisted key, including every "result." key, yields null, so callers must check for
		// it.
		return null;
	}
}
