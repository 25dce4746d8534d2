// The JNI accessors of the Java proxies' properties, and their __New constructors: one line each.
#include "_cgo_export.h"

#define FIELD(cls, name, jt, m) \
	JNIEXPORT jt JNICALL Java_moin_##cls##_get##name(JNIEnv* e, jobject o) { \
		jvalue x; access(e, o, (char*)#name, &x, 0); return x.m; } \
	JNIEXPORT void JNICALL Java_moin_##cls##_set##name(JNIEnv* e, jobject o, jt v) { \
		jvalue x; x.m = v; access(e, o, (char*)#name, &x, 1); }
#define OBJECT_FIELD(cls, name) FIELD(cls, name, jobject, l)
#define LONG_FIELD(cls, name) FIELD(cls, name, jlong, j)
#define BOOL_FIELD(cls, name) FIELD(cls, name, jboolean, z)
#define NEW(cls) JNIEXPORT jint JNICALL Java_moin_##cls##__1_1New(JNIEnv* e, jclass c) { return newRef(e, (char*)#cls); }

OBJECT_FIELD(Moin, ErrClosed)
OBJECT_FIELD(Moin, ErrPublishFailed)
OBJECT_FIELD(Moin, ErrResolveFailed)
OBJECT_FIELD(Moin, ErrResolveRecursion)

BOOL_FIELD(Node, NatPortMap)
OBJECT_FIELD(Node, GracePeriod)
LONG_FIELD(Node, LowWater)
LONG_FIELD(Node, HighWater)
LONG_FIELD(Node, Port)
OBJECT_FIELD(Node, PeerID)
OBJECT_FIELD(Node, PrivateKey)
OBJECT_FIELD(Node, PublicKey)
OBJECT_FIELD(Node, RepoPath)
OBJECT_FIELD(Node, Agent)
BOOL_FIELD(Node, Running)
OBJECT_FIELD(Node, Listener)

BOOL_FIELD(Adder, Trickle)
BOOL_FIELD(Adder, RawLeaves)
BOOL_FIELD(Adder, NoCopy)
OBJECT_FIELD(Adder, Chunker)

NEW(BS)
NEW(VerifBS)
OBJECT_FIELD(VerifBS, Listener)

NEW(ConnInfo)
OBJECT_FIELD(ConnInfo, Addr)
OBJECT_FIELD(ConnInfo, Peer)
LONG_FIELD(ConnInfo, Latency)
OBJECT_FIELD(ConnInfo, Muxer)

NEW(ConnInfos)

NEW(DirEntry)
OBJECT_FIELD(DirEntry, Name)
OBJECT_FIELD(DirEntry, Target)
OBJECT_FIELD(DirEntry, Err)

NEW(IdOutput)
OBJECT_FIELD(IdOutput, ID)
OBJECT_FIELD(IdOutput, PublicKey)
OBJECT_FIELD(IdOutput, AgentVersion)
OBJECT_FIELD(IdOutput, ProtocolVersion)

NEW(Link)
OBJECT_FIELD(Link, Name)
OBJECT_FIELD(Link, Hash)

NEW(LsLink)
OBJECT_FIELD(LsLink, Name)
OBJECT_FIELD(LsLink, Hash)
OBJECT_FIELD(LsLink, Target)

NEW(RefWriter)
BOOL_FIELD(RefWriter, Unique)
LONG_FIELD(RefWriter, MaxDepth)
OBJECT_FIELD(RefWriter, PrintFmt)

NEW(Result)
OBJECT_FIELD(Result, Err)

NEW(StreamInfo)
OBJECT_FIELD(StreamInfo, Protocol)

NEW(Loader)
LONG_FIELD(Loader, Size)
OBJECT_FIELD(Loader, Data)
LONG_FIELD(Loader, Read)

NEW(Reader)
LONG_FIELD(Reader, Size)
OBJECT_FIELD(Reader, Data)
LONG_FIELD(Reader, Read)

NEW(Writer)
OBJECT_FIELD(Writer, Adder)
OBJECT_FIELD(Writer, Data)
LONG_FIELD(Writer, Written)
OBJECT_FIELD(Writer, Writer)
