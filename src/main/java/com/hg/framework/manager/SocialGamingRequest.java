/*
 * Buffers one gift or wish request with its recipients until createNativeRequest replays it
 * through SocialGamingManager's create and add-recipient callbacks. The module identifier given at
 * construction is passed as the backend identifier on each of those callbacks.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class SocialGamingRequest
{
   public enum RequestType
   {
      GIFT,
      WISH
   };

   public enum RecipientStatus
   {
      RECIPIENT_STATUS_PENDING,
      RECIPIENT_STATUS_ACCEPTED,
   };

   private String mModuleIdentifier;
   private String mRequestIdentifier;
   private String mSender;
   private RequestType mRequestType;
   private byte[] mRequestData;
   /**
    * Keyed by recipientId, so each recipient appears once; because it is a HashMap, recipients are
    * replayed in no particular order.
    */
   private HashMap<String, RecipientData> mRecipientData;

   public SocialGamingRequest(String moduleIdentifier, String requestIdentifier, String sender, RequestType requestType, byte[] requestData)
   {
      this.mModuleIdentifier = moduleIdentifier;
      this.mRequestIdentifier = requestIdentifier;
      this.mSender = sender;
      this.mRequestType = requestType;
      this.mRequestData = requestData;
      this.mRecipientData = new HashMap<String, RecipientData>();
   }

   public String getRequestIdentifier()
   {
      return mRequestIdentifier;
   }

   /**
    * Adding a recipientId that is already present overwrites its status and consumed flag instead
    * of creating a second entry.
    */
   public void addRecipient(String recipientId, RecipientStatus recipientStatus, boolean consumed)
   {
      RecipientData recipientData = mRecipientData.get(recipientId);
      if (recipientData == null)
      {
         recipientData = new RecipientData();
         mRecipientData.put(recipientId, recipientData);
      }
      recipientData.recipientId = recipientId;
      recipientData.status = recipientStatus;
      recipientData.consumed = consumed;
   }

   /* Passes the buffered request and its recipients on to the native side. */
   public void createNativeRequest()
   {
      // The create callback fires first, so this request's recipient callbacks always follow it.
      SocialGamingManager.fireOnCreateNativeRequest(mModuleIdentifier, mRequestIdentifier, mSender, mRequestType, mRequestData);
      for (RecipientData recipientData : mRecipientData.values())
      {
         SocialGamingManager.fireOnAddNativeRequestRecipient(mModuleIdentifier, mRequestIdentifier, recipientData.recipientId, recipientData.status, recipientData.consumed);
      }
   }

   private class RecipientData
   {
      public String recipientId;
      public RecipientStatus status;
      public boolean consumed;
   }
}
