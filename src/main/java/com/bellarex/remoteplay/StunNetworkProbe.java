package com.bellarex.remoteplay;

import com.bellarex.remoteplay.common.EditableCountDownLatch;
import com.bellarex.remoteplay.connection.remote.signaling.data.payload.EndpointPayload.Candidate;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import de.javawi.jstun.test.DiscoveryTest;
import de.javawi.jstun.test.NetworkInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.tinylog.Logger;

public final class StunNetworkProbe
{

	/**
	 * A LinkedHashMap keeps insertion order, so the servers are tried top to bottom.
	 */
	private static final Map<String, Integer> stunServers;

	static
	{
		stunServers = new LinkedHashMap<>();
		stunServers.put("stun.sipgate.net", 10000);
		stunServers.put("stun.voipbuster.com", 3478);
		stunServers.put("stun.voipcheap.com", 3478);
		stunServers.put("stun.easyvoip.com", 3478);
		stunServers.put("stun.miwifi.com", 3478);
		stunServers.put("stun.sigmavoip.com", 3478);
		stunServers.put("stun.ekiga.net", 3478);
	}

	/**
	 * Collects the IPv4 addresses of interfaces that are up and not loopback. If enumeration
	 * throws, the method returns whatever was gathered until then, possibly an empty list.
	 */
	public static List<String> getLocalIpv4Addresses()
	{
		List<String> privateIps = new ArrayList<>();

		try
		{
			final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface networkInterface : interfaces)
			{
				if (!networkInterface.isLoopback() && networkInterface.isUp()) //exclude loopback addresses and inactive interfaces
				{
					for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
					{
						final InetAddress inetAddress = interfaceAddress.getAddress();

						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
						{
							privateIps.add(inetAddress.getHostAddress());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(e, "Could not get private Ipv4 addresses");
		}

		return privateIps;
	}

	public static HolePunchResult performHolePunch(DatagramChannel channel, List<Candidate> remoteCandidates, String localStreamKey, int applicationId, String remoteAuthKey, int remoteApplicationId, int peerNatType)
	{
		Logger.info("[Hole-Punching]: Start hole punching. Peer NAT type {}, peer candidates {}", peerNatType, remoteCandidates);

		final List<Candidate> candidates = new ArrayList<>(remoteCandidates);

		// When the peer reports NAT type 3, or its STUN ports differ from its other advertised ports, the ports around
		// its public candidates are sprayed in addition to the targeted endpoints.
		final List<InetSocketAddress> symmetricSprayEndpoints = peerNatType == 3 || peerRemapsPorts(candidates)
			? buildSprayEndpoints(candidates)
			: new ArrayList<>();
		if (!symmetricSprayEndpoints.isEmpty())
		{
			Logger.info("[Hole-Punching]: Peer NAT remaps its public port, spraying {} additional ports around its public candidates", symmetricSprayEndpoints.size());
		}

		// The timestamp is drawn from [0xFFFFFFFF, 0xFFFFFFFFFF), so it always needs more than 32
		// bits. It is chosen once, and every punch packet of every round carries the same value.
		final long streamPacketTimestamp = ThreadLocalRandom.current().nextLong(0xFFFFFFFFL, 0xFFFFFFFFFFL);
		final byte[] streamPacketKey = Base64.getDecoder().decode(localStreamKey);
		final byte[] authKey = Base64.getDecoder().decode(remoteAuthKey);
		int packetSendTryCount = 0;

		final HolePunchResult result = new HolePunchResult();
		try
		{
			//set timeout because datagram socket will block if no data is received
			channel.socket().setSoTimeout(3500);
		}
		catch (SocketException ignored)
		{
		}

		final CountDownLatch threadFinished = new CountDownLatch(1);
		final AtomicBoolean stopListening = new AtomicBoolean();
		final EditableCountDownLatch synLatch = new EditableCountDownLatch(1);
		// Holds the unadvertised endpoints the peer punched from. The listener thread adds to it
		// and the send loop reads it.
		final List<Candidate> unadvertisedCandidates = new ArrayList<>();

		// Answers SYN requests with SYN_ACKs and records the first ack answer. It runs on a
		// separate daemon thread, so a listener left running cannot keep the JVM alive.
		final Thread listenThread = Executors.defaultThreadFactory().newThread(() ->
		{
			int streamPacketLength;
			try
			{
				final PacketWriter writer = new PacketWriter();
				do
				{
					writer.buffer.count = 0;
					final byte[] buf = new byte[88];
					final DatagramPacket packet = new DatagramPacket(buf, 0, buf.length);

					channel.socket().receive(packet);
					final InetAddress incomingAddress = packet.getAddress();
					final int incomingPort = packet.getPort();

					streamPacketLength = packet.getLength();
					// Datagrams shorter than 88 bytes are dropped but the loop keeps listening.
					// Only a zero-length datagram, an IOException such as the 3500 ms receive
					// timeout, or the stop after 20 s ends the thread.
					if (streamPacketLength >= 88)
					{
						final StreamPacket streamPacket = new StreamPacket();
						final PayloadReader reader = new PayloadReader(buf, 0, streamPacketLength);

						streamPacket.type = reader.readUnsignedInt();
						streamPacket.key = reader.readBytes(20);
						streamPacket.nonce = reader.readBytes(12);
						streamPacket.authKey = reader.readBytes(20);
						streamPacket.iv = reader.readBytes(12);
						streamPacket.sequence = reader.readUnsignedShort();
						streamPacket.flags = reader.readUnsignedShort();
						streamPacket.timestamp = ByteUtil.longByteArrayToLong(reader.buffer.get(), reader.buffer.get(), reader.buffer.get(),
							reader.buffer.get(), reader.buffer.get(), reader.buffer.get(), reader.buffer.get(), reader.buffer.get());
						streamPacket.extra = reader.readBytes(4);
						streamPacket.extraLength = reader.readUnsignedShort();
						streamPacket.reserved = reader.readBytes(2);

						final String remoteIp = incomingAddress != null && incomingAddress.getHostAddress() != null ? incomingAddress.getHostAddress() : "unknown";
						if (streamPacket.type == 0x06000000L)
						{
							Logger.info("[Hole-Punching]: Received hole punch request. Address {}, Port {}", remoteIp, incomingPort);
							// A null sender address becomes four zero bytes, so the hash still has
							// its 32-bit shape.
							final byte[] remoteAddress = incomingAddress == null ? new byte[4] : incomingAddress.getAddress();
							final byte[] appId = ByteUtil.toShortByteArray(applicationId);
							final byte[] remoteAppId = ByteUtil.toShortByteArray(remoteApplicationId);
							// The ack's extra field hides our port data behind the sender's IPv4
							// address: the 32-bit value made of the applicationId and
							// remoteApplicationId shorts, XORed with the sender address. The peer
							// undoes it with the same pair in its own order, as the ack branch
							// below does.
							final long addressPortHash = ByteUtil.intByteArrayToUnsignedInt(ByteUtil.concatenateArrays(appId, remoteAppId));
							final long addressHash = ByteUtil.intByteArrayToUnsignedInt(remoteAddress);

							//send SYN_ACK STREAM
							final StreamPacket ackSynPacket = new StreamPacket(streamPacketKey, authKey, applicationId, remoteApplicationId, streamPacket.timestamp, ByteUtil.toIntByteArray(addressPortHash ^ addressHash), applicationId ^ incomingPort);
							ackSynPacket.write(writer);
							channel.send(ByteBuffer.wrap(writer.buffer.toByteArray()), new InetSocketAddress(incomingAddress, incomingPort));

							// Remember and log endpoints the peer punched from that it never advertised.
							if (!Objects.equals(remoteIp, "unknown")
								&& isUnadvertised(new ArrayList<>(remoteCandidates), remoteIp, incomingPort)
								&& isUnadvertised(new ArrayList<>(unadvertisedCandidates), remoteIp, incomingPort))
							{
								unadvertisedCandidates.add(new Candidate("", remoteIp, remoteIp, incomingPort, incomingPort));
								// Signed offset of this port from the closest advertised port for the same host
								Integer offset = null;
								// The offset is the signed distance to the closest advertised port
								// on the same address. For example, with advertised ports 50000
								// and 50010 and an incoming port 50012, the offset is +2.
								for (Candidate previous : candidates)
								{
									if (previous.getPort() > 0 && Objects.equals(previous.getAddr(), remoteIp))
									{
										int delta = incomingPort - previous.getPort();
										if (offset == null || Math.abs(delta) < Math.abs(offset))
										{
											offset = delta;
										}
									}
								}
								final String offsetText = offset == null ? "unknown" : offset > 0 ? "+" + offset : String.valueOf(offset);
								Logger.info("[Hole-Punching]: Peer punched from the unadvertised endpoint {}:{}, offset to its nearest advertised port for that address: {}", remoteIp, incomingPort, offsetText);
							}
						}
						else if (streamPacket.type == 0x07000000L)
						{
							Logger.info("[Hole-Punching]: Received hole punch ack answer. Address {}, Port {}", remoteIp, incomingPort);
							// Only the first ack answer is taken over into the result
							if (result.mappedIpAddress == -1L && result.mappedPort == -1)
							{
								// This mirrors the SYN_ACK encoding: the pair is concatenated with
								// the remote id first, because the peer encoded it from its own
								// point of view. XORing it out of extra gives the external IPv4
								// address the peer saw for us, and remoteApplicationId ^
								// extraLength gives the external port.
								final long addrPortFlag = ByteUtil.intByteArrayToUnsignedInt(ByteUtil.concatenateArrays(ByteUtil.toShortByteArray(remoteApplicationId), ByteUtil.toShortByteArray(applicationId)));
								final long mappedExternalIpAddressAsLong = addrPortFlag ^ ByteUtil.intByteArrayToUnsignedInt(streamPacket.extra);
								final int mappedExternalPort = remoteApplicationId ^ streamPacket.extraLength;

								String mappedAddressType = null;
								for (Candidate candidate : candidates)
								{
									// The last candidate whose address matches wins. With no match
									// the label becomes "DERIVED".
									if (Objects.equals(candidate.getAddr(), incomingAddress.getHostAddress()))
									{
										mappedAddressType = candidate.getType();
									}
								}
								if (mappedAddressType == null)
								{
									Logger.info("[Hole-Punching]: No matching type found for remote ip address. Candidates {}, Remote IP address {}", candidates, incomingAddress);
									mappedAddressType = "DERIVED"; //could not detect type, because the remote detected ip address is not advertised
								}

								result.mappedIpAddress = mappedExternalIpAddressAsLong;
								result.mappedPort = mappedExternalPort;
								result.matchingRemoteIpEndpoint = incomingAddress;
								result.matchingRemotePort = incomingPort;
								// Finds the local interface address that routes to the peer's
								// address.
								result.matchingLocalIpEndpoint = resolveLocalAddress(packet.getSocketAddress());
								result.label = mappedAddressType;
							}

							// Every ack releases the current round's wait, not just the first one,
							// so the sender skips the retry as soon as any endpoint answers.
							synLatch.countDown();
						}
					}
				} while (streamPacketLength > 0 && !stopListening.get());
			}
			catch (IOException ignored)
			{
			}
			finally
			{
				threadFinished.countDown();
			}
		});

		listenThread.setDaemon(true);
		listenThread.start();

		int symmetricSprayRounds = 0;
		final PacketWriter writer = new PacketWriter();
		for (int i = 0; i < 3; i++)
		{
			synLatch.reset();
			writer.buffer.count = 0;

			final StreamPacket streamPacket = new StreamPacket(streamPacketKey, authKey, applicationId, remoteApplicationId, streamPacketTimestamp);
			streamPacket.write(writer);
			final byte[] packetData = writer.buffer.toByteArray();

			for (Candidate candidate : remoteCandidates)
			{
				final String ip = candidate.getAddr();
				final int remotePort = candidate.getPort();
				try
				{
					for (int j = 0; j < 5; j++)
					{
						channel.send(ByteBuffer.wrap(packetData), new InetSocketAddress(ip, remotePort));
						ThreadingUtil.wait(5);
					}
				}
				catch (IOException ignored)
				{
				}

				// Also punch the candidate's mapped endpoint ("mappedAddr:mappedPort") when it differs from the raw one;
				// "0.0.0.0" or port 0 fall back to the raw address or port.
				try
				{
					final String mappedIp = candidate.getMappedAddr();
					final int mappedRemotePort = candidate.getMappedPort();
					// A wildcard mapped address or a mapped port of 0 means "same as raw". Mapped
					// endpoints are only sent to when they differ from the raw one.
					final String mappedProbeIp = Objects.equals("0.0.0.0", mappedIp) ? ip : mappedIp;
					final int mappedProbePort = mappedRemotePort == 0 ? remotePort : mappedRemotePort;
					if (!Objects.equals(ip, mappedProbeIp) || remotePort != mappedProbePort)
					{
						for (int j = 0; j < 5; j++)
						{
							channel.send(ByteBuffer.wrap(packetData), new InetSocketAddress(mappedProbeIp, mappedProbePort));
							ThreadingUtil.wait(5);
						}
					}
				}
				catch (IOException ignored)
				{
				}
			}

			// Symmetric-NAT fallback: while no answer has arrived, also send to the port-sprayed endpoints
			// (at most two rounds).
			if (symmetricSprayRounds < 2 && result.matchingRemoteIpEndpoint == null)
			{
				symmetricSprayRounds++;
				for (int s = 0; s < symmetricSprayEndpoints.size() && result.matchingRemoteIpEndpoint == null; s++)
				{
					try
					{
						channel.send(ByteBuffer.wrap(packetData), symmetricSprayEndpoints.get(s));
					}
					catch (IOException ignored)
					{
					}
					// A 2 ms pause after every 16 spray packets spreads out the bursts. At most
					// 160 endpoints are built, which gives about ten pauses per round.
					if ((s + 1) % 16 == 0)
					{
						ThreadingUtil.wait(2);
					}
				}
			}

			try
			{
				// A timed-out wait repeats the same round through i--. packetSendTryCount is
				// shared by all rounds, so at most two repeats happen in total. In the worst case
				// that is 5 sends of 2 s waits, besides the send time.
				if (!synLatch.await(2, TimeUnit.SECONDS) && ++packetSendTryCount < 3)
				{
					i--;
					Logger.info("[Hole-Punching]: Retry sending udp hole punch packet");

					// Endpoints the peer punched from without advertising them are copied into
					// remoteCandidates, the caller's list, so the next round also targets them
					// directly.
					final List<Candidate> observedCandidates = new ArrayList<>(unadvertisedCandidates);
					for (Candidate candidate : observedCandidates)
					{
						if (isUnadvertised(new ArrayList<>(remoteCandidates), candidate.getAddr(), candidate.getPort()))
						{
							remoteCandidates.add(candidate);
						}
					}
				}
			}
			catch (InterruptedException ignored)
			{
				break;
			}
		}

		boolean finished = false;
		try
		{
			// The listener only ends after 3.5 s without any datagram, so this wait covers that
			// idle period. After 20 s the thread is told to stop once its current receive returns
			// (an interrupt would close the caller's channel) and the result is returned as it
			// stands.
			finished = threadFinished.await(20, TimeUnit.SECONDS);
		}
		catch (InterruptedException ignored)
		{
		}

		if (!finished)
		{
			Logger.warn("[Hole-Punching]: Rudp hole punch receive thread was not finished.");
			stopListening.set(true);
		}

		return result;
	}

	/**
	 * Builds a single punch packet with a fresh random timestamp. Returns null if decoding the
	 * keys or writing the packet fails.
	 */
	public static byte[] buildKeepAlivePacket(String localStreamKey, int applicationId, String remoteAuthKey, int remoteApplicationId)
	{
		try
		{
			final byte[] streamPacketKey = Base64.getDecoder().decode(localStreamKey);
			final byte[] authKey = Base64.getDecoder().decode(remoteAuthKey);
			final long streamPacketTimestamp = ThreadLocalRandom.current().nextLong(0xFFFFFFFFL, 0xFFFFFFFFFFL);
			final StreamPacket streamPacket = new StreamPacket(streamPacketKey, authKey, applicationId, remoteApplicationId, streamPacketTimestamp);

			final PacketWriter writer = new PacketWriter();
			streamPacket.write(writer);

			return writer.buffer.toByteArray();
		}
		catch (Exception e)
		{
			Logger.warn(e, "[Hole-Punching]: Could not build keep alive packet");
		}

		return null;
	}

	// The peer NAT is taken to remap ports when one of its STUN-observed ports is not among the ports of its
	// other (non-STUN) candidates.
	private static boolean peerRemapsPorts(List<Candidate> candidates)
	{
		try
		{
			final Set<Integer> fixedPorts = new HashSet<>(); // ports of the non-STUN candidates
			final Set<Integer> stunPorts = new HashSet<>();  // ports advertised by the STUN candidates
			for (Candidate candidate : candidates)
			{
				if (candidate.getPort() > 0)
				{
					if (Objects.equals("STUN", candidate.getType()))
					{
						stunPorts.add(candidate.getPort());
					}
					else
					{
						fixedPorts.add(candidate.getPort());
					}
				}
			}
			// Without ports on both sides there is nothing to compare, so no remapping is assumed.
			// Candidates with port 0 or less are ignored.
			if (fixedPorts.isEmpty() || stunPorts.isEmpty())
			{
				return false;
			}
			for (int stunPort : stunPorts)
			{
				if (!fixedPorts.contains(stunPort))
				{
					return true; // a STUN port differs from all non-STUN ports -> ports are remapped
				}
			}
			return false; // every STUN port matches a non-STUN port -> no remapping
		}
		catch (Exception e)
		{
			Logger.warn(e, "[Hole-Punching]: Could not determine whether the peer NAT remaps ports");
		}
		return false;
	}

	// Builds the port-spray endpoints around up to two public STUN candidates (or public STATIC candidates when
	// there is no STUN one), skipping ports the peer already advertised.
	private static List<InetSocketAddress> buildSprayEndpoints(List<Candidate> candidates)
	{
		// Around port 50000 this sprays 49968–50048, excluding 50000 itself and any port already
		// advertised for that address. That is at most 80 endpoints per target and 160 in all.
		final int negRange = 32;  // ports sprayed below the candidate port
		final int posRange = 48;  // ports sprayed above the candidate port
		final int limitedStunTargets = 2; // keep port-spray bounded even if many STUN candidates are advertised
		final List<InetSocketAddress> endpoints = new ArrayList<>();
		try
		{
			final List<Candidate> stunCandidates = new ArrayList<>();
			for (Candidate candidate : candidates)
			{
				if (Objects.equals("STUN", candidate.getType()) && isPublicAddress(candidate.getAddr()))
				{
					stunCandidates.add(candidate);
				}
			}
			if (stunCandidates.isEmpty())
			{
				// fallback: spray around public STATIC candidates instead
				for (Candidate candidate : candidates)
				{
					if (Objects.equals("STATIC", candidate.getType()) && isPublicAddress(candidate.getAddr()))
					{
						stunCandidates.add(candidate);
					}
				}
			}
			final Set<String> exactTargets = new HashSet<>();
			for (Candidate candidate : candidates)
			{
				// Both the raw and the mapped endpoint of each candidate count as already punched.
				exactTargets.add(candidate.getAddr() + ":" + candidate.getPort());
				exactTargets.add(candidate.getMappedAddr() + ":" + candidate.getMappedPort());
			}

			final Set<String> seenSprayTargets = new HashSet<>();
			for (Candidate candidate : stunCandidates)
			{
				if (seenSprayTargets.size() >= limitedStunTargets)
				{
					break;
				}
				// Targets are deduplicated by "addr:port". Only distinct entries count towards the
				// limit of two.
				if (!seenSprayTargets.add(candidate.getAddr() + ":" + candidate.getPort()))
				{
					continue;
				}

				final InetAddress target = InetAddress.getByName(candidate.getAddr());
				for (int port = -negRange; port <= posRange; port++)
				{
					if (port == 0)
					{
						continue;
					}
					final int p = candidate.getPort() + port;
					// Ports outside 1–65535 are skipped, so candidates near the ends of the port
					// range get a shorter spray.
					if (p <= 0 || p > 65535 || exactTargets.contains(candidate.getAddr() + ":" + p))
					{
						continue; // unadvertised ports only (advertised ports already punched above)
					}
					endpoints.add(new InetSocketAddress(target, p));
				}
			}
		}
		catch (Exception e)
		{
			Logger.warn(e, "[Hole-Punching]: Could not prepare symmetric NAT spray endpoints");
		}
		return endpoints;
	}

	private static boolean isPublicAddress(String address)
	{
		if (address == null || address.isEmpty())
		{
			return false;
		}
		try
		{
			final InetAddress inetAddress = InetAddress.getByName(address);
			// Anything that is not site-local, link-local, loopback, wildcard or multicast counts
			// as public. Unresolvable or empty input counts as non-public.
			return !inetAddress.isSiteLocalAddress()
				&& !inetAddress.isLinkLocalAddress()
				&& !inetAddress.isLoopbackAddress()
				&& !inetAddress.isAnyLocalAddress()
				&& !inetAddress.isMulticastAddress();
		}
		catch (Exception ignored)
		{
			return false;
		}
	}

	// An endpoint is "unadvertised" when no candidate carries it, neither as its own nor as its mapped endpoint.
	private static boolean isUnadvertised(ArrayList<Candidate> candidates, String addr, int port)
	{
		try
		{
			for (Candidate candidate : candidates)
			{
				// Matches a candidate on either its raw or its mapped endpoint. If iterating
				// fails, the endpoint counts as unadvertised.
				if ((Objects.equals(candidate.getAddr(), addr) && Objects.equals(candidate.getPort(), port))
					|| (Objects.equals(candidate.getMappedAddr(), addr) && Objects.equals(candidate.getMappedPort(), port)))
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception ignored)
		{
		}

		return true;
	}

	public static NetworkInfo performFullStunTest()
	{
		NetworkInfo info = null;
		// Tries the servers in order until one returns a usable result. Error and inconclusive
		// results close their channel and are discarded. A blocked-UDP result is kept only until
		// the next server is tried, which closes its channel, so it is returned only when it comes
		// from the last server. If no server gives a result, the method returns null.
		for (Map.Entry<String, Integer> stunServer : stunServers.entrySet())
		{
			try
			{
				final String server = stunServer.getKey();
				final int port = stunServer.getValue();
				final DiscoveryTest test = new DiscoveryTest(server, port);
				// Only a blocked-UDP result is left over from the previous server: its channel is
				// closed before the next result replaces it.
				if (info != null && info.getDatagramChannel() != null)
				{
					info.getDatagramChannel().close();
				}
				info = test.performFullStunNetworkTest(true);

				if (info == null || info.isError())
				{
					if (info != null && info.getDatagramChannel() != null)
					{
						try
						{
							info.getDatagramChannel().close();
						}
						catch (IOException ignored)
						{
						}
					}

					Logger.warn("[FULL-STUN-Request]: FULL STUN request to {} was NOT successful: DiscoveryInfo: {}", server, info);
					info = null;
				}
				else
				{
					if (info.isBlockedUDP())
					{
						Logger.info("[FULL-STUN-Request]: FULL STUN request to {} was successful but returned blocked UDP. Try another server: DiscoveryInfo: {}", server, info);
					}
					else if (info.isInconclusive())
					{
						// Not a trustworthy NAT result: treat it as a failure and move on to the next STUN server.
						if (info.getDatagramChannel() != null)
						{
							try
							{
								info.getDatagramChannel().close();
							}
							catch (IOException ignored)
							{
							}
						}

						Logger.info("[FULL-STUN-Request]: FULL STUN request to {} was inconclusive (no trustworthy NAT result); trying another server. Reason: {}", server, info.getInconclusiveReason());
						info = null;
					}
					else
					{
						Logger.info("[FULL-STUN-Request]: FULL STUN request to {} was successful: DiscoveryInfo: {}", server, info);
						break;
					}
				}
			}
			catch (Exception e)
			{
				if (info != null && info.getDatagramChannel() != null)
				{
					try
					{
						info.getDatagramChannel().close();
					}
					catch (IOException ignored)
					{
					}
				}

				Logger.error(e, "[FULL-STUN-Request]: An exception occurred while performing FULL STUN");
				info = null;
			}
		}

		return info;
	}

	public static NetworkInfo performNatOnlyStunTest()
	{
		NetworkInfo info = null;
		// This follows the same server order and result rules as the full test, but runs only the
		// NAT part.
		for (Map.Entry<String, Integer> stunServer : stunServers.entrySet())
		{
			try
			{
				final String server = stunServer.getKey();
				final int port = stunServer.getValue();
				final DiscoveryTest test = new DiscoveryTest(server, port);
				// Only a blocked-UDP result is left over from the previous server: its channel is
				// closed before the next result replaces it.
				if (info != null && info.getDatagramChannel() != null)
				{
					info.getDatagramChannel().close();
				}
				info = test.performNatOnlyStunNetworkTest(true);

				if (info == null || info.isError())
				{
					if (info != null && info.getDatagramChannel() != null)
					{
						try
						{
							info.getDatagramChannel().close();
						}
						catch (IOException ignored)
						{
						}
					}

					Logger.warn("[NAT-ONLY-STUN-Request]: NAT ONLY STUN request to {} was NOT successful: DiscoveryInfo: {}", server, info);
					info = null;
				}
				else
				{
					if (info.isBlockedUDP())
					{
						Logger.info("[NAT-ONLY-STUN-Request]: NAT ONLY STUN request to {} was successful but returned blocked UDP. Try another server: DiscoveryInfo: {}", server, info);
					}
					else if (info.isInconclusive())
					{
						// Not a trustworthy NAT result: treat it as a failure and move on to the next STUN server.
						if (info.getDatagramChannel() != null)
						{
							try
							{
								info.getDatagramChannel().close();
							}
							catch (IOException ignored)
							{
							}
						}

						Logger.info("[NAT-ONLY-STUN-Request]: NAT ONLY STUN request to {} was inconclusive; trying another server. Reason: {}", server, info.getInconclusiveReason());
						info = null;
					}
					else
					{
						Logger.info("[NAT-ONLY-STUN-Request]: NAT ONLY STUN request to {} was successful: DiscoveryInfo: {}", server, info);
						break;
					}
				}
			}
			catch (Exception e)
			{
				if (info != null && info.getDatagramChannel() != null)
				{
					try
					{
						info.getDatagramChannel().close();
					}
					catch (IOException ignored)
					{
					}
				}

				Logger.error(e, "[NAT-ONLY-STUN-Request]: An exception occurred while performing NAT ONLY STUN");
				info = null;
			}
		}

		return info;
	}

	/**
	 * Each fallback host is tried only when the previous attempt returned null. The result is null
	 * if all of them fail.
	 */
	public static InetAddress getLocalAddress(InetSocketAddress remoteWanAddressServer)
	{
		InetAddress localAddress = resolveLocalAddress(remoteWanAddressServer);
		if (localAddress == null)
		{
			//Open Socket to a remote server to detect local ip address
			try
			{
				localAddress = resolveLocalAddress(new InetSocketAddress("www.google.com", 80));
			}
			catch (Exception ignored)
			{
			}
		}
		if (localAddress == null)
		{
			//try open socket to amazon server
			try
			{
				localAddress = resolveLocalAddress(new InetSocketAddress("www.amazon.com", 80));
			}
			catch (Exception ignored)
			{
			}
		}
		if (localAddress == null)
		{
			//try open socket to alibaba server
			try
			{
				localAddress = resolveLocalAddress(new InetSocketAddress("www.tmall.com", 80));
			}
			catch (Exception ignored)
			{
			}
		}

		return localAddress;
	}

	static InetAddress resolveLocalAddress(SocketAddress remoteAddress)
	{
		InetAddress localAddress = null;
		try (DatagramSocket localSocket = new DatagramSocket())
		{
			// Connecting a UDP socket sends nothing. It only makes the OS pick the route, which
			// exposes the local interface address. Any failure gives null.
			localSocket.connect(remoteAddress);

			localAddress = localSocket.getLocalAddress();
			localSocket.disconnect();
		}
		catch (Exception ignored)
		{
		}

		return localAddress;
	}

}
