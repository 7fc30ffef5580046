/*
 * Turns a command or data name read from a message into a new, empty Serializer of the matching
 * request or data class, through the ObjectCreator create(String) hook. Its only state is the
 * DesktopSmsService handed in at construction. That service goes only to SendSmsCommand, and every
 * other class is built with its no-argument constructor. Each call builds a fresh object, so two
 * decoded messages never share an instance.
 */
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

public class RequestCommandFactory implements ObjectCreator
{
	/**
	 * Held for the life of the factory and given to every SendSmsCommand it creates; the
	 * constructor does not check it for null.
	 */
	private final DesktopSmsService service;
	
	public RequestCommandFactory(DesktopSmsService service) 
	{
		this.service = service;
	}

	@Override
	public Serializer create(String key) 
	{
		// A String switch needs every case label to be a distinct compile-time constant, so two
		// name constants with the same text would stop the class compiling; a null key throws
		// NullPointerException here.
		switch (key)
		{
			case ConversationsUpdateRequest.COMMAND_NAME:
					return new ConversationsUpdateRequest();
			case ConversationsUpdateData.DATA_NAME:
					return new ConversationsUpdateData();
			case ConversationMessageUpdateDataCommand.COMMAND_NAME:
					return new ConversationMessageUpdateDataCommand();
			case ConversationMessagesUpdateRequest.COMMAND_NAME:
					return new ConversationMessagesUpdateRequest();
			case ConversationMessagesUpdateData.DATA_NAME:
					return new ConversationMessagesUpdateData();
			case CallNumberCommand.COMMAND_NAME:
					return new CallNumberCommand();
			case SendSmsCommand.COMMAND_NAME: 
					return new SendSmsCommand(service);
			case CallLogUpdateRequestCommand.COMMAND_NAME:
					return new CallLogUpdateRequestCommand();
			case CallLogUpdateRequestDataCommand.COMMAND_NAME:
					return new CallLogUpdateRequestDataCommand();
			case SearchContactGroupsCommand.COMMAND_NAME:
					return new SearchContactGroupsCommand();
			case SearchContactGroupsData.DATA_NAME:
					return new SearchContactGroupsData();
			case SearchContactGroupMembersData.DATA_NAME:
					return new SearchContactGroupMembersData();
			case SearchContactGroupMembersCommand.COMMAND_NAME:
					return new SearchContactGroupMembersCommand();
			case SearchContactsData.DATA_NAME:
					return new SearchContactsData();
			case SearchContactsCommand.COMMAND_NAME:
					return new SearchContactsCommand();
		}
		// Any key without a case falls through to null, so the caller must check for null rather
		// than expect an exception.
		return null;
	}
}
