package p2p

// Protocol names the wire format the stand-in host speaks.
const Protocol = "/moin-standin/1.0.0"
