/*
 * Records one ad: its network object, slot number, name, id and type.
 */
package jp.jalvevik.sdk;

final class AdSlot
{
  Object adObject;
  int slotNumber;
  String name;
  String adId;
  AdsConfig.AdType adType;
}
